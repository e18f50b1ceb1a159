/*
 * Reschedules the repeating update alarm for every broadcast it receives, because alarms do not
 * survive a reboot; boot and any other action take the same path.
 */
package callfilter.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action){
            Intent.ACTION_BOOT_COMPLETED-> {
                UpdateReceiver().scheduleUpdates(context)
            }
            else -> { UpdateReceiver().scheduleUpdates(context) }
        }
    }
}
