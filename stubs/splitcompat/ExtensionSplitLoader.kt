// Stands in for Play Core's alternative split loader called by app.callfilter.Intrinsics (not served).
package splitcompat

import java.io.File

/** Split loader for archives of one extension; otherwise as [DefaultSplitLoader]. */
object ExtensionSplitLoader {
    /** As [DefaultSplitLoader.loadArchive], for a [file] whose name ends in ".[extension]" only. */
    fun loadArchive(loader: ClassLoader, file: File, directory: File, flag: Boolean, extension: String): Boolean =
        file.name.endsWith(".$extension") && DefaultSplitLoader.loadArchive(loader, file, directory, flag)

    /** As [DefaultSplitLoader.collectLoaders]; [checker] is the variant's optimized-file check. */
    fun collectLoaders(loader: ClassLoader, set: MutableSet<Any?>, checker: OptimizedFileCheck) =
        DefaultSplitLoader.collectLoaders(loader, set)
}
