/*
 * Runs MainActivity under Robolectric in three cases. Without the "isAgreed" flag, it must start
 * HelpPrivacy. With the flag, the nav buttons swap the fragment in nav_host_container and set the
 * settings title. A granted contacts permission result must end up as "showContacts" in
 * "Settings". The last two tests call agree() before building the activity, because the started
 * activity is checked right after setup.
 */
package callfilter.app

import android.content.Context
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import callfilter.app.ui.recent.RecentFragment
import callfilter.app.ui.settings.SettingsFragment
import callfilter.app.ui.status.StatusFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * commit() returns only after the write, so the flag is stored before the activity is built on
     * the next line.
     */
    private fun agree() = context.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("isAgreed", true).commit()

    @Test fun firstRunOpensTheAgreement() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity takes the first intent the activity started; if it were null,
        // reading its component would throw and fail the test.
        assertEquals(HelpPrivacy::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun showsStatusThenRecentAndSettings() {
        agree()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(activity).nextStartedActivity)
        val host = { activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) }
        assertTrue(host() is StatusFragment)
        activity.findViewById<android.widget.Button>(R.id.navRecent).performClick()
        assertTrue(host() is RecentFragment)
        activity.findViewById<android.widget.Button>(R.id.navSettings).performClick()
        assertTrue(host() is SettingsFragment)
        assertEquals(context.getString(R.string.titleSettings), activity.supportActionBar?.title)
    }

    @Test fun grantedContactsPermissionIsStoredForTheSwitch() {
        agree()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<android.widget.Button>(R.id.navSettings).performClick()
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        // The permission is granted on the shadow before the callback, so a permission check made
        // inside the callback also sees it as granted.
        activity.onRequestPermissionsResult(62, arrayOf(android.Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Idling the main looper runs any work the callback posted before the preference is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("showContacts", false))
    }
}
