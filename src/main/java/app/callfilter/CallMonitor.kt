package app.callfilter

import android.os.Build
import android.telecom.Call

import androidx.annotation.RequiresApi

import n6.a_2

@RequiresApi(Build.VERSION_CODES.M)
object CallMonitor {

    var currentCall: Call? = null
    val stateLiveData = a_2<Int>()

    private val callback = CallStateCallback()

    fun setActiveCall(call: Call?) {
        // The old call is unregistered first, so only one call feeds state updates.
        currentCall?.unregisterCallback(callback)
        call?.let {
            it.registerCallback(callback)
            // The current state is pushed right away, because the callback fires only on later
            // changes.
            stateLiveData.n(it.state)
        }
        // Passing null stops updates but leaves the last state value in place.
        currentCall = call
    }

    private class CallStateCallback : Call.Callback() {

            override fun onStateChanged(call: Call, state: Int) {
                stateLiveData.n(state)
            }
        }
}
