// Stands in for Play Core's alternative split loader (u.c) called by app.callfilter.Intrinsics.
package u

import java.io.File
import k4.w_2

/** Split loader for archives of one extension; otherwise as j5.b_2. */
object c {
    /** As j5.b_2.c, for a [file] whose name ends in ".[extension]" only. */
    fun G(loader: ClassLoader, file: File, directory: File, flag: Boolean, extension: String): Boolean =
        file.name.endsWith(".$extension") && j5.b_2.c(loader, file, directory, flag)

    /** As j5.b_2.b; [checker] is the variant's optimized-file check. */
    fun F(loader: ClassLoader, set: MutableSet<Any?>, checker: w_2) = j5.b_2.b(loader, set)
}
