// Stands in for Play Core's reflection helper called by app.callfilter.Intrinsics (not served).
package splitcompat

import java.lang.reflect.Method

/** Reflection helper. */
object Reflection {
    /** The method [name] with [params] declared by [type], made accessible. */
    fun declaredMethod(type: Class<*>, name: String, vararg params: Class<*>): Method =
        type.getDeclaredMethod(name, *params).apply { isAccessible = true }
}
