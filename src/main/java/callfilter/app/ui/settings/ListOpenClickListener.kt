/*
 * Maps a settings button's kind to a screen and starts it from the fragment; any kind other than
 * 0, 1 or 2 opens UnsafeSettings.
 */
package callfilter.app.ui.settings

import android.content.Intent
import android.view.View
import callfilter.app.BackupActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.UnsafeSettings

/** Settings buttons, by kind: 0 update settings, 1 the white list, 2 backup, 3 advanced settings. */
class ListOpenClickListener(private val fragment: SettingsFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val screen = when (kind) {
            0 -> DbUpdateSetActivity::class.java
            // Kind 1 returns here after the fragment opens list 2, so no intent is started for it.
            1 -> return fragment.openBlackList(2)
            2 -> BackupActivity::class.java
            else -> UnsafeSettings::class.java
        }
        fragment.startActivity(Intent(fragment.requireContext(), screen))
    }
}
