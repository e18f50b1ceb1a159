package callfilter.app.ui.settings

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import callfilter.app.DisableSecurityActivity
import callfilter.app.HelpPrivacy
import callfilter.app.HelpUsActivity
import callfilter.app.R

/**
 * Settings buttons, by kind: 0 help us, 1 help and rules, 2 pause protection, or, while a pause runs,
 * turn it back on by clearing "disable".
 */
class ContactsClickListener(private val fragment: SettingsFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val screen = when (kind) {
            0 -> HelpUsActivity::class.java
            1 -> HelpPrivacy::class.java
            else -> {
                // While a pause runs, this button ends it instead of opening the pause screen.
                if (!fragment.isDisableActive()) DisableSecurityActivity::class.java
                else {
                    // Removing "disable" ends the pause. v must be the Button itself, since its
                    // text is reset here with no screen opened to refresh it.
                    fragment.requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().remove("disable").apply()
                    (v as Button).text = fragment.getString(R.string.set_pause)
                    // Returning skips startActivity, since no screen is opened.
                    return
                }
            }
        }
        fragment.startActivity(Intent(fragment.requireContext(), screen))
    }
}
