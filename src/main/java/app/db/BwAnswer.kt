/*
 * Lookup result: the matched row's type as status (0 when none) and its name.
 */
package app.db

data class BwAnswer(
    val status: Int,
    val caller: String
)
