// Stands in for a library's cleanup callback type implemented by PlatformResultHelper.
package lifecycle

/** Resources released when done. */
interface Cleanup {
    /** Something that can be released. */
    fun interface Releasable {
        fun release()
    }
}
