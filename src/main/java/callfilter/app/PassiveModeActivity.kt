package callfilter.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener
import app.callfilter.listeners.PassiveModeCheckListener
import app.callfilter.listeners.SettingsToggleListener
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Passive mode (every alerted call is let through with an alert) and hybrid mode (only safe calls get the alert),
 * stored as "passiveMode"/"hybridMode" in "Settings"; the warning shows while the overlay or phone-state permission
 * is missing. The two switches are independent, the screening code gives passive mode precedence.
 */
class PassiveModeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passive_mode)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val sp = getSharedPreferences("Settings", MODE_PRIVATE)
        val passive = findViewById<SwitchMaterial>(R.id.switchPassiveMode)
        val hybrid = findViewById<SwitchMaterial>(R.id.switchHybridMode)
        // The saved values are set before the listeners are attached, so loading them fires no
        // change.
        passive.isChecked = sp.getBoolean("passiveMode", false)
        hybrid.isChecked = sp.getBoolean("hybridMode", false)
        // Each switch has its own listener. Nothing here makes the two exclusive.
        passive.setOnCheckedChangeListener(PassiveModeCheckListener(this, 0))
        hybrid.setOnCheckedChangeListener(SettingsToggleListener(this, 0))
        findViewById<Button>(R.id.buttonPermissions).setOnClickListener(MainClickListener(this, 6))
        findViewById<Button>(R.id.buttonPassiveHelp).setOnClickListener(ButtonClickListener2(this, 7))
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, since permissions can be granted in system settings and the
        // user comes back here.
        updatePermissionWarning()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen. super still handles the item.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * apply writes in the background. A read of "Settings" sees the new value at once.
     */
    fun setPassiveMode(value: Boolean) =
        getSharedPreferences("Settings", MODE_PRIVATE).edit().putBoolean("passiveMode", value).apply()

    fun setHybridMode(value: Boolean) =
        getSharedPreferences("Settings", MODE_PRIVATE).edit().putBoolean("hybridMode", value).apply()

    /** Shows the warning and the permission button while either permission is missing. */
    fun updatePermissionWarning() {
        // Both the overlay permission and READ_PHONE_STATE are needed. Either one missing shows
        // the warning.
        val missing = !Settings.canDrawOverlays(this) ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        val visibility = if (missing) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.textPermissionWarning).visibility = visibility
        // The button hides together with the warning once nothing is left to grant.
        findViewById<Button>(R.id.buttonPermissions).visibility = visibility
    }
}
