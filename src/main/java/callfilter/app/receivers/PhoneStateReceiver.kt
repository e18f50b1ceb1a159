/*
 * Watches phone state changes and, once a call stops ringing, starts AlertService with CALL=EXIT
 * so the call alert is closed.
 */
package callfilter.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import callfilter.app.services.AlertService
import com.google.firebase.crashlytics.FirebaseCrashlytics

class PhoneStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val state =intent.extras?.getString(TelephonyManager.EXTRA_STATE)
        // Only a state that is present and not RINGING passes, so both idle and off-hook close the
        // alert, and a missing state does nothing.
        if (state!=null && state!=TelephonyManager.EXTRA_STATE_RINGING) {
            val serviceIntent = Intent(context, AlertService::class.java)

            if("EXIT".isNotBlank()) serviceIntent.putExtra("CALL","EXIT")


            try {
                // From Android 8 this start must use startForegroundService, which obliges the
                // service to call startForeground soon; its EXIT path does that before dismissing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
            }
            catch (e:Exception){
                // A failed start is reported and logged rather than crashing the receiver.
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.d("Callfilter","Service is already down")
            }
        }
    }
}
