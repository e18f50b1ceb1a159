package callfilter.app.ui.settings

import android.content.Intent
import android.view.View
import callfilter.app.CoinActivity
import callfilter.app.ui.CacheManagement

/** Settings buttons, by kind: 0 the coin order screen, 1 the numbers cache. */
class SettingsClickListener(private val fragment: SettingsFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Every kind other than 0 opens the cache screen.
        val screen = if (kind == 0) CoinActivity::class.java else CacheManagement::class.java
        fragment.startActivity(Intent(fragment.requireContext(), screen))
    }
}
