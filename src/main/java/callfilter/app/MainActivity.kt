package callfilter.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import callfilter.app.ui.recent.RecentFragment
import callfilter.app.ui.settings.SettingsFragment
import callfilter.app.ui.status.StatusFragment

/**
 * The main window: Status first, with buttons for Recent and Settings; the first run asks for the agreement.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Each tap builds a new fragment, so the screen's state starts over.
        findViewById<Button>(R.id.navStatus).setOnClickListener { show(StatusFragment(), R.string.titleStatus) }
        findViewById<Button>(R.id.navRecent).setOnClickListener { show(RecentFragment(), R.string.titleRecent) }
        findViewById<Button>(R.id.navSettings).setOnClickListener { show(SettingsFragment(), R.string.titleSettings) }
        // Only on first creation. After recreation, the fragment manager restores the fragment
        // that was shown.
        if (savedInstanceState == null) show(StatusFragment(), R.string.titleStatus)
        // Only the key's presence counts, not its value. The privacy screen opens on top of
        // Status.
        if (!getSharedPreferences("agreement", MODE_PRIVATE).contains("isAgreed"))
            startActivity(Intent(this, HelpPrivacy::class.java))
    }

    /** Puts the fragment into the container and names it in the action bar. */
    private fun show(fragment: Fragment, title: Int) {
        // commitNow applies the change at once, so fragment and title switch together. replace
        // keeps no back stack.
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_container, fragment).commitNow()
        supportActionBar?.title = getString(title)
    }

    /** Hands the READ_CONTACTS answers of the settings switches (codes 61 and 62) back, so a granted one is stored. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers that arrive while Settings is not shown are dropped.
        val settings = supportFragmentManager.findFragmentById(R.id.nav_host_container) as? SettingsFragment ?: return
        // An empty result, as when the request is cancelled, counts as denied.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) return
        when (requestCode) {
            // 61 comes from the ignore-contacts switch, 62 from the show-contacts switch.
            61 -> settings.setIgnoreContacts(true)
            62 -> settings.setShowContacts(true)
        }
    }
}
