/*
 * Marks each call added by the telecom system as the active call in CallMonitor and opens
 * CallActivity for its number; removing any call clears the active call.
 */
package callfilter.app.services

import android.content.Intent
import android.os.IBinder
import android.telecom.Call
import android.telecom.InCallService
import app.callfilter.CallMonitor
import callfilter.app.CallActivity

class CallService : InCallService() {
    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    override fun onCallAdded(call: Call) {
        CallMonitor.setActiveCall(call)
        // The new-task flag is needed because the activity is started from a service context.
        startActivity(Intent(this, CallActivity::class.java).setData(call.details.handle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onCallRemoved(call: Call) {
        CallMonitor.setActiveCall(null)
    }
}
