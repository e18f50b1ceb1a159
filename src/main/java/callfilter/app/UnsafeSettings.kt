/*
 * Shows the advanced settings screen. onCreate first copies each stored boolean from the
 * "Settings" preferences into its switch, with false as the default, and only then attaches the
 * listeners, so restoring the saved state does not fire them. Each listener gets this activity and
 * an index. The public setters each write one key through the shared save helper, under the same
 * key the loading loop reads.
 */
package callfilter.app

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.MultiActionClickListener
import app.callfilter.listeners.SettingsCheckListener
import app.callfilter.listeners.SettingsToggleListener
import app.callfilter.listeners.UnsafeOptionCheckListener
import app.callfilter.listeners.UnsafeSettingsCheckListener
import com.google.android.material.switchmaterial.SwitchMaterial

/** Advanced settings: seven switches, each stored as the same-named boolean in "Settings", and the cache button. */
class UnsafeSettings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsafe_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val sp = getSharedPreferences("Settings", MODE_PRIVATE)
        // Each pair ties a switch id to its preference key. A key never written reads as false, so
        // on a first run all seven switches start off.
        for ((id, key) in listOf(
            R.id.switchCompactMode to "compactMode", R.id.switchBlockHidden to "blockHiddenSet",
            R.id.switchNotAsk to "notAsk", R.id.switchUseMasks to "useMasks", R.id.switchMuteCalls to "muteCalls",
            R.id.switchHideContacts to "hideContacts", R.id.switchExpectContacts to "expectContacts"
        )) findViewById<SwitchMaterial>(id).isChecked = sp.getBoolean(key, false)
        findViewById<SwitchMaterial>(R.id.switchCompactMode).setOnCheckedChangeListener(SettingsCheckListener(this, 0))
        findViewById<SwitchMaterial>(R.id.switchBlockHidden).setOnCheckedChangeListener(SettingsCheckListener(this, 1))
        findViewById<SwitchMaterial>(R.id.switchNotAsk).setOnCheckedChangeListener(SettingsToggleListener(this, 1))
        findViewById<SwitchMaterial>(R.id.switchUseMasks).setOnCheckedChangeListener(UnsafeOptionCheckListener(this, 0))
        findViewById<SwitchMaterial>(R.id.switchMuteCalls).setOnCheckedChangeListener(UnsafeOptionCheckListener(this, 1))
        findViewById<SwitchMaterial>(R.id.switchHideContacts).setOnCheckedChangeListener(UnsafeSettingsCheckListener(this, 0))
        findViewById<SwitchMaterial>(R.id.switchExpectContacts).setOnCheckedChangeListener(UnsafeSettingsCheckListener(this, 1))
        findViewById<Button>(R.id.buttonCache).setOnClickListener(MultiActionClickListener(this, 5))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen; super still runs, and its result is what the method
        // returns.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * apply() returns at once and writes in the background, but the new value is visible to the
     * next getBoolean straight away.
     */
    private fun save(key: String, value: Boolean) =
        getSharedPreferences("Settings", MODE_PRIVATE).edit().putBoolean(key, value).apply()

    fun setCompactMode(value: Boolean) = save("compactMode", value)
    fun setBlockHiddenSet(value: Boolean) = save("blockHiddenSet", value)
    fun setNotAsk(value: Boolean) = save("notAsk", value)
    fun setUseMasks(value: Boolean) = save("useMasks", value)
    fun setMuteCalls(value: Boolean) = save("muteCalls", value)
    fun setHideContacts(value: Boolean) = save("hideContacts", value)
    fun setExpectContacts(value: Boolean) = save("expectContacts", value)
}
