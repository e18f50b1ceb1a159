// Stands in for the measurement client internals that app.internal.support.CallbackTask uses.
package app.internal.support

import android.app.Activity
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import wrapping.ValueWrapper

/** Work for the measurement service: [execute] runs it, [cleanup] gives up; times are taken at creation. */
abstract class ServiceTask(@JvmField val client: MeasurementClient, timed: Boolean) {
    @JvmField
    val timestamp = System.currentTimeMillis()

    @JvmField
    val eventTime = SystemClock.elapsedRealtime()

    @Throws(RemoteException::class)
    abstract fun execute()

    open fun cleanup() {}
}

/** Client side of the measurement service; [service] is null until bound. */
class MeasurementClient {
    @JvmField
    var service: MeasurementService? = null
}

/** Calls the measurement service takes. */
interface MeasurementService {
    fun setConditionalUserProperty(properties: Bundle, timestamp: Long)

    fun getCachedAppInstanceId(receiver: BundleReceiver)

    fun onActivityStopped(activity: ValueWrapper<Activity>, time: Long)
}

/** Gets a Bundle answer, or null when there is none. */
fun interface BundleReceiver {
    fun deliverResult(result: Bundle?)
}

/** Activity lifecycle callbacks of a measurement client. */
class LifecycleCallbacks(@JvmField val client: MeasurementClient)
