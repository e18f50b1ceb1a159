package app.callfilter.listeners

import android.view.View
import app.callfilter.CallMonitor

/** In-call "hang up" button: disconnects the current call. */
object HangUpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no current call, the click does nothing.
        CallMonitor.currentCall?.disconnect()
    }
}
