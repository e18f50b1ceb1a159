/*
 * Drives the settings screen. It restores three switches from the "Settings" SharedPreferences and
 * attaches click and check listeners to its buttons and switches. Each listener is built with this
 * fragment and a small number. Public helpers write the same preference keys, check a timed
 * "disable" value and open the BlackList activity with a list type. The two contact switches go
 * through a READ_CONTACTS check first.
 */
package callfilter.app.ui.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import callfilter.app.BlackList
import com.google.android.material.switchmaterial.SwitchMaterial
import app.callfilter.listeners.PassiveModeCheckListener
import app.callfilter.listeners.SettingsCheckListener
import app.callfilter.listeners.SettingsToggleListener

class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, args: Bundle?): View? {
        val settingsFragmentModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        return inflater.inflate(callfilter.app.R.layout.fragment_settings, group, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // sp is null when the fragment has no activity, and then no switch is set from
        // preferences.
        val sp = activity?.applicationContext?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Defaults differ: notifyIfBlocking counts as on when unset, while ignoreContacts and
        // showContacts count as off.
        if (sp?.getBoolean("notifyIfBlocking", true) == true)
            requireView().findViewById<SwitchMaterial>(callfilter.app.R.id.switchNotifyIfBlock).isChecked = true
        if (sp?.getBoolean("ignoreContacts", false) == true)
            requireView().findViewById<SwitchMaterial>(callfilter.app.R.id.switchIgnoreContacts).isChecked = true
        if (sp?.getBoolean("showContacts", false) == true)
            requireView().findViewById<SwitchMaterial>(callfilter.app.R.id.switchShowContacts).isChecked = true
        // The switches get their isChecked values before their change listeners are attached
        // further down, so restoring them fires no listener.
        requireView().findViewById<Button>(callfilter.app.R.id.blackListButton).setOnClickListener(BlackListClickListener(this, 0))
        requireView().findViewById<Button>(callfilter.app.R.id.whiteListButton).setOnClickListener(ListOpenClickListener(this@SettingsFragment, 1))
        // While a disable time is still in the future, button26 shows a different label.
        if (isDisableActive())
            requireView().findViewById<Button>(callfilter.app.R.id.button26).text = getString(callfilter.app.R.string.sSettingsTurnOnSec)
        requireView().findViewById<TextView>(callfilter.app.R.id.textView14).text = "1.04.4"
        // Button? and ?. let the layout leave out buttonCache without a crash; every other lookup
        // here requires its view.
        requireView().findViewById<Button?>(callfilter.app.R.id.buttonCache)?.setOnClickListener(SettingsClickListener(this, 1))
        requireView().findViewById<TextView>(callfilter.app.R.id.textView14).setOnLongClickListener(VersionLongClickListener(this))
        requireView().findViewById<Button>(callfilter.app.R.id.button26).setOnClickListener(ContactsClickListener(this, 2))
        requireView().findViewById<Button>(callfilter.app.R.id.button32).setOnClickListener(ListOpenClickListener(this, 2))
        requireView().findViewById<SwitchMaterial>(callfilter.app.R.id.switchNotifyIfBlock).setOnCheckedChangeListener(PassiveModeCheckListener(this, 1))
        requireView().findViewById<SwitchMaterial>(callfilter.app.R.id.switchIgnoreContacts).setOnCheckedChangeListener(SettingsToggleListener(this, 2))
        requireView().findViewById<SwitchMaterial>(callfilter.app.R.id.switchShowContacts).setOnCheckedChangeListener(SettingsCheckListener(this, 2))
        requireView().findViewById<Button>(callfilter.app.R.id.button33).setOnClickListener(ListOpenClickListener(this, 3))
        requireView().findViewById<Button>(callfilter.app.R.id.button55).setOnClickListener(ContactsClickListener(this, 0))
        requireView().findViewById<Button>(callfilter.app.R.id.button38).setOnClickListener(ListOpenClickListener(this, 0))
        requireView().findViewById<Button>(callfilter.app.R.id.button39).setOnClickListener(SettingsClickListener(this, 0))
        requireView().findViewById<Button>(callfilter.app.R.id.button40).setOnClickListener(BlackListClickListener(this, 1))
        requireView().findViewById<Button>(callfilter.app.R.id.button34).setOnClickListener(ContactsClickListener(this, 1))
    }

    /**
     * "disable" holds an epoch time in milliseconds. For example, now + 3,600,000 reads as active
     * for the next hour. A missing key or a missing context gives 0, which is false.
     */
    fun isDisableActive(): Boolean {
        val sp = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        return (sp?.getLong("disable", 0) ?: 0L) > System.currentTimeMillis()
    }

    /**
     * listType is passed through unchanged as the "type" extra of the BlackList activity.
     */
    fun openBlackList(listType: Int) {
        val blackListActivity = Intent(context, BlackList::class.java)
        val parameters = Bundle()
        parameters.putInt("type", listType)
        blackListActivity.putExtras(parameters)
        startActivity(blackListActivity)
    }

    /**
     * Turning the switch on without READ_CONTACTS only requests the permission, with request code
     * 61, and writes nothing. Turning it on with the permission writes true, and turning it off
     * always writes false. Both rationale branches make the same request.
     */
    fun setIgnoreContacts(checked: Boolean) {
        if (checked) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) == true) {
                    ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 61)
                } else {
                    ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 61)
                }
            } else {
                val sp = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val editor = sp?.edit()
                editor?.putBoolean("ignoreContacts", checked)
                // apply queues the write and returns without waiting for it to reach disk.
                editor?.apply()
            }
        } else {
            val sp = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val editor = sp?.edit()
            editor?.putBoolean("ignoreContacts", checked)
            editor?.apply()
        }
    }

    /**
     * No permission is checked; the value is stored as given.
     */
    fun setNotifyIfBlocking(checked: Boolean) {
        val sp = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val editor = sp?.edit()
        editor?.putBoolean("notifyIfBlocking", checked)
        editor?.apply()
    }

    /**
     * Has the same shape as setIgnoreContacts but uses the key showContacts and request code 62,
     * so the two permission requests carry different codes.
     */
    fun setShowContacts(checked: Boolean) {
        if (checked) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) == true) {
                    ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 62)
                } else {
                    ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 62)
                }
            } else {
                val sp = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val editor = sp?.edit()
                editor?.putBoolean("showContacts", checked)
                editor?.apply()
            }
        } else {
            val sp = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val editor = sp?.edit()
            editor?.putBoolean("showContacts", checked)
            editor?.apply()
        }
    }
}
