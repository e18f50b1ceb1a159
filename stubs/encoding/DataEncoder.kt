// Stands in for the Firebase encoder type used by PlatformResultHelper.
package encoding

/** Turns a value into text. */
fun interface DataEncoder {
    fun encode(value: Any?): String
}
