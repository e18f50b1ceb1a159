// Stands in for Play Core's reflection helper (r4.a_2.w0) called by app.callfilter.Intrinsics.
package r4

import java.lang.reflect.Method

/** Reflection helper. */
object a_2 {
    /** The method [name] with [params] declared by [type], made accessible. */
    fun w0(type: Class<*>, name: String, vararg params: Class<*>): Method =
        type.getDeclaredMethod(name, *params).apply { isAccessible = true }
}
