// Stands in for Play Core's default split loader (j5.*) called by app.callfilter.Intrinsics.
package j5

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/** Marks a split loader. */
interface c

/** Default split loader. Free choice: no code is added to a running loader here; it only inspects. */
object b_2 {
    /** Whether [file] is a readable archive that holds dex code (classes.dex). */
    fun c(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean = try {
        ZipFile(file).use { it.getEntry("classes.dex") != null }
    } catch (e: IOException) {
        false
    }

    /** Adds [loader] and its parent loaders to [set]. */
    fun b(loader: ClassLoader, set: MutableSet<Any?>) {
        var current: ClassLoader? = loader
        while (current != null) {
            set.add(current)
            current = current.parent
        }
    }
}
