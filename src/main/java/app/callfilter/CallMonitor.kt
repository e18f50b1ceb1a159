/*
 * Tracks one telecom call at a time and republishes its state codes on a BehaviorSubject, which
 * replays the latest state to each new subscriber.
 */
package app.callfilter

import android.os.Build
import android.telecom.Call

import androidx.annotation.RequiresApi

import io.reactivex.subjects.BehaviorSubject

@RequiresApi(Build.VERSION_CODES.M)
object CallMonitor {

    var currentCall: Call? = null
    val events = BehaviorSubject.create<Int>()

    private val callback = CallStateCallback()

    /**
     * Moves the single shared callback off the old call before attaching it to the new one;
     * passing null only detaches and emits nothing.
     */
    fun setActiveCall(call: Call?) {
        currentCall?.unregisterCallback(callback)
        call?.let {
            it.registerCallback(callback)
            events.onNext(it.state)
        }
        currentCall = call
    }

    private class CallStateCallback : Call.Callback() {

            override fun onStateChanged(call: Call, state: Int) {
                events.onNext(state)
            }
        }
}
