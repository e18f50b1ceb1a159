// Stands in for a Google library's thread helper used by app.flags.FlagCache.
package util

import android.os.Looper

/** Thread checks. */
object Threads {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
