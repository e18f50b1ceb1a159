// Stands in for Play Core split-install interfaces (k4.*) that app.callfilter.Intrinsics implements.
package k4

import java.io.File

/** Trims repeated frames out of a stack trace. */
interface u_2 {
    fun a(stackTraceElements: Array<StackTraceElement>): Array<StackTraceElement>
}

/** Tells whether an archive's optimized form is already in place. */
interface w_2 {
    fun d(obj: Any, file: File, directory: File): Boolean
}

/** Loads an archive's code for a class loader. */
interface v {
    fun f(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean
}

/** Adds what a class loader brings in to a set. */
interface s_2 {
    fun j(loader: ClassLoader, set: MutableSet<Any?>)
}
