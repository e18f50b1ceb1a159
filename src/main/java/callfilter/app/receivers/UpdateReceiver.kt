/*
 * Keeps the data update on a timer. scheduleUpdates sets an hourly wake-up alarm that broadcasts
 * back to this receiver. Each broadcast asks UpdateManager to update once the configured interval
 * has passed, unless an update is already running.
 */
package callfilter.app.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import updater.UpdateManager

class UpdateReceiver : BroadcastReceiver() {

    fun scheduleUpdates(context: Context) {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        //Intent for the alarm
        val updateIntent = Intent(context, UpdateReceiver::class.java)
        // Pending intent for the alarm
        val pendingIntent =
            PendingIntent.getBroadcast(context, 6633, updateIntent, PendingIntent.FLAG_IMMUTABLE)

        // The alarm fires first right away and then every hour. Scheduling again with the same
        // request code and intent replaces the earlier alarm instead of adding a second one.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            AlarmManager.INTERVAL_HOUR,
            pendingIntent
        )
    }


    override fun onReceive(context: Context?, intent: Intent) {
        val action = intent.action
        val power = action == Intent.ACTION_POWER_CONNECTED

        if (context != null) {
            val updateManager = UpdateManager()
            if(!updateManager.isUpdateRunning(context)){
                val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                // updateTime is in hours and defaults to 24, so 24*60*60*1000 = 86,400,000 ms is
                // passed to updateIfDue as the interval.
                val interval = (prefs?.getInt("updateTime",24)?:24)*60*60*1000L
                updateManager.updateIfDue(context,interval)
            }
        }
    }

}
