// Stands in for a Google library's argument checks used by app.flags.PrefStringValue.
package common

/** Argument checks. */
object Checks {
    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        return value
    }
}
