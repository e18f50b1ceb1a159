// Stands in for Play Core's split-install interfaces that app.callfilter.Intrinsics implements (not served).
package splitcompat

import java.io.File

/** Tells whether an archive's optimized form is already in place. */
interface OptimizedFileCheck {
    fun isOptimized(obj: Any, file: File, directory: File): Boolean
}

/** Loads an archive's code for a class loader. */
interface ArchiveLoader {
    fun loadArchive(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean
}

/** Adds what a class loader brings in to a set. */
interface LoaderCollector {
    fun collectLoaders(loader: ClassLoader, set: MutableSet<Any?>)
}

/** Marks a split loader. */
interface SplitLoader
