/*
 * Routes a settings button click by kind: kind 0 asks the fragment to open list 1, and any other
 * kind starts PassiveModeActivity.
 */
package callfilter.app.ui.settings

import android.content.Intent
import android.view.View
import callfilter.app.PassiveModeActivity

/** Settings buttons, by kind: 0 the black list, 1 passive mode. */
class BlackListClickListener(private val fragment: SettingsFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) fragment.openBlackList(1)
        else fragment.startActivity(Intent(fragment.requireContext(), PassiveModeActivity::class.java))
    }
}
