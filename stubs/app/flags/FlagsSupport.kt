// Stands in for the measurement library internals that the kept app/flags files use.
package app.flags

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

/** Gives a flag's current value. */
fun interface ValueSupplier {
    fun get(): Any?
}

/** The context flags are read for; it stays null until set, so flags give their defaults. */
object FlagContext {
    @JvmField
    var context: Any? = null
}

/** All flags FlagCache refreshes: the integer flag and the proxy-host flag. */
object FlagRegistry {
    @JvmField
    val FIRST_FLAG = FlagCache("int_flag", 0, 0, IntFlagSupplier.INSTANCE)

    @JvmField
    val ALL_FLAGS: List<FlagCache> = listOf(FIRST_FLAG, FlagCache("proxy_host", null, null, ProxyFlagSupplier.INSTANCE))
}

/** The SharedPreferences a PrefStringValue reads and writes. */
class PrefsHolder(val prefs: SharedPreferences)

/** Start-id bookkeeping of a service. */
interface ServiceCallbacks {
    fun finishIfLast(startId: Int): Boolean

    fun completeWakefulIntent(intent: Intent)
}

/** A service as WakefulIntentRunnable reports to it: its callbacks and logger. */
class AppService(@JvmField val callbacks: ServiceCallbacks, val logger: MeasurementLogger)

/** Logger whose info channel writes to android.util.Log. */
class MeasurementLogger(tag: String) {
    @JvmField
    val infoLog = Channel(tag)

    /** Writes a message and its arguments at info level. */
    class Channel(private val tag: String) {
        fun log(message: String, vararg args: Any?) {
            Log.i(tag, (listOf<Any?>(message) + args).joinToString(" "))
        }
    }
}
