package app.callfilter.listeners

import android.app.Activity
import android.telecom.Call
import android.view.View
import callfilter.app.R
import io.reactivex.functions.Consumer

/** Shows the in-call buttons that fit a call state: answer while ringing, hang up until disconnected (kind 0, the only one). */
class CallNextListener(private val activity: Activity, val kind: Int) : Consumer<Int> {
    override fun accept(state: Int) {
        // Answer shows only while ringing.
        activity.findViewById<View>(R.id.answer).visibility = if (state == Call.STATE_RINGING) View.VISIBLE else View.GONE
        // Hang up stays visible in every state but DISCONNECTED, dialing and holding included.
        activity.findViewById<View>(R.id.hangup).visibility = if (state != Call.STATE_DISCONNECTED) View.VISIBLE else View.GONE
    }
}
