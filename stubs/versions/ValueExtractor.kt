// Stands in for the Firebase version-component extractor type implemented by PlatformResultHelper.
package versions

/** Reads a text value out of an object (a Context). */
fun interface ValueExtractor {
    fun apply(value: Any?): String
}
