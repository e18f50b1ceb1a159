/*
 * Dispatches on kind and casts target to the screen that kind belongs to, so a kind paired with
 * the wrong target throws ClassCastException. Any kind not listed, 8 or otherwise, falls into the
 * role request branch.
 */
package app.callfilter.listeners

import android.app.role.RoleManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telecom.TelecomManager
import android.view.View
import android.widget.TimePicker
import android.widget.Toast
import app.callfilter.ServiceSettings
import callfilter.app.AskActivity
import callfilter.app.CoinActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.DisableSecurityActivity
import callfilter.app.R
import callfilter.app.services.AlertService
import callfilter.app.ui.status.StatusFragment
import java.util.Calendar

/**
 * One click listener for several screens, by kind: 0 ask screen "later" (close), 1 coin: check the saved order id
 * with the licence server, 2 update-settings help page, 3 pause until the picked clock time (the next
 * time it comes round), 7 close the caller alert, 8 ask for the call-screening role.
 */
class ActivityClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (target as AskActivity).finish()
            1 -> {
                val activity = target as CoinActivity
                val sp = activity.getSharedPreferences("Settings", 0)
                ServiceSettings(activity.applicationContext)
                    .checkServer(sp.getString("token", "") ?: "", sp.getString("coinOrder", "") ?: "", 2)
                Toast.makeText(activity, activity.getString(R.string.db_toast_verification_requested), Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val activity = target as DbUpdateSetActivity
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.db_help_link))))
            }
            3 -> {
                val activity = target as DisableSecurityActivity
                val picker = activity.findViewById<TimePicker>(R.id.timePicker)
                // Now is read once, so the comparison and the duration below use the same instant.
                val now = System.currentTimeMillis()
                val until = Calendar.getInstance()
                until.set(Calendar.HOUR_OF_DAY, picker.hour)
                until.set(Calendar.MINUTE, picker.minute)
                // Seconds and milliseconds are zeroed, so the pause ends exactly at the start of
                // the picked minute.
                until.set(Calendar.SECOND, 0)
                until.set(Calendar.MILLISECOND, 0)
                // A time at or before now means tomorrow. Picking 08:00 at 09:30 adds a day, for
                // 22.5 hours; picking the current minute rolls over almost a full day.
                if (until.timeInMillis <= now) until.add(Calendar.DAY_OF_MONTH, 1)
                // The argument is a duration in milliseconds, not a clock time.
                activity.disableSecurityFor(until.timeInMillis - now)
            }
            7 -> (target as AlertService).dismissAlert()
            else -> {
                val fragment = target as StatusFragment
                val context = fragment.requireContext()
                // From API 29, RoleManager asks for the call-screening role; older versions can
                // only ask to become the default dialer, naming this package.
                val intent = if (Build.VERSION.SDK_INT >= 29)
                    context.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
                else Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.packageName)
                // Request code 8 tags the answer returned to the fragment.
                fragment.startActivityForResult(intent, 8)
            }
        }
    }
}
