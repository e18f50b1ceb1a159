package callfilter.app.services

import android.content.Intent
import android.os.IBinder
import android.telecom.Call
import android.telecom.InCallService
import app.callfilter.CallMonitor

class CallService : InCallService() {
    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    /**
     * Only the latest added call is kept; removing any call clears it, even if another call is
     * still active.
     */
    override fun onCallAdded(call: Call) {
        CallMonitor.setCall(call)
    }

    override fun onCallRemoved(call: Call) {
        CallMonitor.setCall(null)
    }
}
