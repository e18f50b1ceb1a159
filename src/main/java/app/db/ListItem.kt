/*
 * One list entry: phone, integer type, editable name and optional comment.
 */
package app.db

data class ListItem(
    val phone: String,
    val type: Int,
    var name: String,
    val comment: String? = null
)
