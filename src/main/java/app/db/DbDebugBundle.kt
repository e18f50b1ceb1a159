/*
 * Context values that PhoneDbReader.readInt writes to the Crashlytics log when the stream ends
 * early.
 */
package app.db

data class DbDebugBundle(
    var allNumbers: Long = 0,
    var counter: Long = 0,
    var fileSize: Long = 0,
    var fileName: String = "",
    var lastRead: String = ""
)
