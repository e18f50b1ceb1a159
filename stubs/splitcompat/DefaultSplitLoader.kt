// Stands in for Play Core's default split loader called by app.callfilter.Intrinsics (not served).
package splitcompat

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/** Default split loader: no code is added to a running loader here; it only inspects. */
object DefaultSplitLoader {
    /** Whether [file] is a readable archive that holds dex code (classes.dex). */
    fun loadArchive(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean = try {
        // Only checks; Play Core's loader installs the dex.
        ZipFile(file).use { it.getEntry("classes.dex") != null }
    } catch (e: IOException) {
        false
    }

    /** Adds [loader] and its parent loaders to [set]. */
    fun collectLoaders(loader: ClassLoader, set: MutableSet<Any?>) {
        var current: ClassLoader? = loader
        while (current != null) {
            set.add(current)
            current = current.parent
        }
    }
}
