/*
 * Holds one call's phone, date, company, type and type_data, plus optional contactName, simNum and
 * timestamp.
 */
package app.db

data class CallRecord(
    var phone: String,
    val date: String,
    var company: String,
    var type: String,
    var typeData: String,
    var contactName: String? = null,
    var simNum: String? = null,
    var timestamp: String? = null
)
