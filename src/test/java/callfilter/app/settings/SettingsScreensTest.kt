/*
 * Robolectric tests that drive the app's settings screens through their views and check the
 * results in the "Settings" preferences, in started intents and in requested permissions. Each
 * test builds its own activity, or reaches SettingsFragment through openSettings, clicks controls
 * and then reads the preferences back. Some tests go past the screens: one runs ScreeningService
 * on a call, the backup test reroutes Environment.getDataDirectory through the DeviceDataDir
 * shadow, and the coin test talks to a StandInServer. Each test seeds the preferences it needs
 * before building any activity, because the screens read them when they are created.
 */
package callfilter.app.settings

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.telecom.Call
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import app.db.BlockListHelper
import app.db.ListItem
import callfilter.app.BackupActivity
import callfilter.app.CoinActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.DisableSecurityActivity
import callfilter.app.MainActivity
import callfilter.app.PassiveModeActivity
import callfilter.app.R
import callfilter.app.UnsafeSettings
import callfilter.app.services.ScreeningService
import callfilter.app.ui.settings.SettingsFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.nio.file.Files
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * The Robolectric application; every activity built in a test shares it, so the preferences
     * written through it are the ones the screens read.
     */
    private val ctx: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the "Settings" preferences again; every assertion about stored
     * switches goes through it.
     */
    private val settings get() = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    /**
     * Runs everything queued on the main looper; the spinner test needs it because the selection
     * callback arrives through the looper, not inside setSelection.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Stores the agreement before MainActivity is set up, clicks the settings tab and returns the
     * fragment in nav_host_container; the cast fails if that fragment is not a SettingsFragment.
     */
    private fun openSettings(): Pair<MainActivity, SettingsFragment> {
        // commit writes synchronously, so the value is already stored when buildActivity runs.
        ctx.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("isAgreed", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.navSettings).performClick()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as SettingsFragment
    }

    @Test fun settingsShowStoredSwitchesAndReachEveryScreen() {
        settings.edit().putBoolean("notifyIfBlocking", false).putBoolean("showContacts", true).commit()
        val (activity, fragment) = openSettings()
        val view = fragment.requireView()
        val notify = view.findViewById<SwitchMaterial>(R.id.switchNotifyIfBlock)
        // The switches show the seeded values: notify is off and contacts is on.
        assertFalse(notify.isChecked)
        assertTrue(view.findViewById<SwitchMaterial>(R.id.switchShowContacts).isChecked)
        // Clicking writes the new state at once, so the read on the next line sees true.
        notify.performClick()
        assertTrue(settings.getBoolean("notifyIfBlocking", false))
        // contacts options need READ_CONTACTS first: asked with code 61, nothing stored yet
        view.findViewById<SwitchMaterial>(R.id.switchIgnoreContacts).performClick()
        assertEquals(61, shadowOf(activity).lastRequestedPermission.requestCode)
        assertFalse(settings.contains("ignoreContacts"))

        // nextStartedActivity removes the intent it returns, so each button's click must start
        // exactly one activity, or the labels shift to the wrong buttons.
        val opened = listOf(R.id.blackListButton, R.id.whiteListButton, R.id.button26, R.id.button38, R.id.button32,
            R.id.button40, R.id.button33, R.id.buttonCache, R.id.button39, R.id.button55, R.id.button34).map {
            view.findViewById<Button>(it).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            // The label is the short class name plus the "type" extra, for example ".BlackList"
            // with type 1 gives ".BlackList1"; an intent with no extras adds "", while extras
            // without "type" would add 0.
            intent.component!!.shortClassName + (intent.extras?.getInt("type") ?: "")
        }
        // The expected names follow the order of the button ids in the list above.
        assertEquals(listOf(".BlackList1", ".BlackList2", ".DisableSecurityActivity", ".DbUpdateSetActivity",
            ".BackupActivity", ".PassiveModeActivity", ".UnsafeSettings", ".ui.CacheManagement", ".CoinActivity",
            ".HelpUsActivity", ".HelpPrivacy"), opened)
    }

    @Test fun advancedSwitchesAreStoredAndReadByTheScreeningCode() {
        // Seeded before the activity is created, so the switch must come up checked.
        settings.edit().putBoolean("muteCalls", true).commit()
        val activity = Robolectric.buildActivity(UnsafeSettings::class.java).setup().get()
        assertTrue(activity.findViewById<SwitchMaterial>(R.id.switchMuteCalls).isChecked)
        activity.findViewById<SwitchMaterial>(R.id.switchBlockHidden).performClick()
        assertTrue(settings.getBoolean("blockHiddenSet", false))

        // The call details set no handle, which is the hidden-number case this test needs.
        val service = Robolectric.buildService(ScreeningService::class.java).create().get()
        service.onScreenCall(CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING).build())
        // get() throws if no response was recorded, so onScreenCall must answer before it returns.
        val response = Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse
        // the hidden number is blocked, silenced as the mute switch says
        assertTrue(response.disallowCall && response.silenceCall)
    }

    @Test fun passiveAndHybridModeWithThePermissionWarning() {
        val activity = Robolectric.buildActivity(PassiveModeActivity::class.java).setup().get()
        activity.findViewById<SwitchMaterial>(R.id.switchPassiveMode).performClick()
        activity.findViewById<SwitchMaterial>(R.id.switchHybridMode).performClick()
        // Both modes are stored as true after one click each.
        assertTrue(settings.getBoolean("passiveMode", false) && settings.getBoolean("hybridMode", false))
        val warning = activity.findViewById<TextView>(R.id.textPermissionWarning)
        // No overlay or phone-state permission is granted yet, so the warning is shown.
        assertEquals(View.VISIBLE, warning.visibility)

        activity.findViewById<Button>(R.id.buttonPermissions).performClick()
        // Takes two for-result intents; if fewer were started, the null result makes .intent
        // throw. The overlay action may be either of the two.
        val started = List(2) { shadowOf(activity).nextStartedActivityForResult.intent.action }
        assertTrue(started.toString(), Settings.ACTION_MANAGE_OVERLAY_PERMISSION in started)
        assertEquals(67, shadowOf(activity).lastRequestedPermission.requestCode)
        // With overlay drawing allowed and READ_PHONE_STATE granted, a second click on the same
        // button hides the warning, so visibility is worked out again on each click.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        activity.findViewById<Button>(R.id.buttonPermissions).performClick()
        assertEquals(View.GONE, warning.visibility)
    }

    @Test fun pauseForAnHourOrUntilAPickedTimeThenTurnBackOnFromSettings() {
        val pause = Robolectric.buildActivity(DisableSecurityActivity::class.java).setup().get()
        val picker = pause.findViewById<TimePicker>(R.id.timePicker)
        // Half an hour before now, so the picked clock time has already passed today.
        val halfHourAgo = Calendar.getInstance().apply { add(Calendar.MINUTE, -30) }
        picker.hour = halfHourAgo.get(Calendar.HOUR_OF_DAY)
        picker.minute = halfHourAgo.get(Calendar.MINUTE)
        pause.findViewById<Button>(R.id.button30).performClick()
        // a time already past today means that time tomorrow
        val left = settings.getLong("disable", 0) - System.currentTimeMillis()
        // Today's time is past, so the pause lasts about 24 h − 30 min = 23 h 30 min; the range of
        // 23 h 28 min to 23 h 31 min allows for the seconds the picker cannot hold and for test
        // run time.
        assertTrue("$left", left in 23 * 3_600_000L + 28 * 60_000L..23 * 3_600_000L + 31 * 60_000L)

        // The one-hour button overwrites "disable"; the check allows 5 s of drift and expects a
        // return to MainActivity.
        pause.findViewById<Button>(R.id.button27).performClick()
        assertEquals(3_600_000.0, (settings.getLong("disable", 0) - System.currentTimeMillis()).toDouble(), 5_000.0)
        assertEquals(MainActivity::class.java.name, shadowOf(pause).nextStartedActivity.component!!.className)

        val (_, fragment) = openSettings()
        val button = fragment.requireView().findViewById<Button>(R.id.button26)
        // While the pause is active, the button offers to turn protection back on; clicking it
        // ends the pause and restores the pause label.
        assertEquals(ctx.getString(R.string.sSettingsTurnOnSec), button.text)
        button.performClick()
        assertFalse(fragment.isDisableActive())
        assertEquals(ctx.getString(R.string.set_pause), button.text)
    }

    /** A data directory laid out as on a device: `<data>/data/<package>` is the app's own folder. */
    @Implements(Environment::class)
    class DeviceDataDir : ShadowEnvironment() {
        /**
         * Must be set before anything calls getDataDirectory, since the !! throws while it is
         * null.
         */
        companion object {
            var dir: File? = null
            @JvmStatic @Implementation fun getDataDirectory(): File = dir!!
        }
    }

    /**
     * The shadow applies to this test only.
     */
    @Config(shadows = [DeviceDataDir::class])
    @Test fun backupMadeThenRestoredBringsBackADeletedListEntry() {
        // Builds <temp>/data/<package> as a link to the real app data folder, so paths built from
        // getDataDirectory reach the same database and preferences the app uses.
        DeviceDataDir.dir = Files.createTempDirectory("device").toFile()
        File(DeviceDataDir.dir, "data").mkdir()
        Files.createSymbolicLink(File(DeviceDataDir.dir, "data/${ctx.packageName}").toPath(), ctx.dataDir.toPath())
        BlockListHelper(ctx).addBlockEntry(ListItem("+79990001122", 1, "Spam"), ctx)
        settings.edit().putBoolean("muteCalls", true).commit()
        val activity = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.buttonSaveBackupTo).performClick()
        // The path where the test expects the backup: the external files folder named by the data
        // directory's absolute path, holding CallFilter_backup.gzz.
        val backup = File(activity.getExternalFilesDir(Environment.getDataDirectory().absolutePath), "CallFilter_backup.gzz")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        // Removes the entry straight from the bwDB table and clears the settings, so only a
        // restore can bring both back.
        BlockListHelper(ctx).writableDatabase.delete("bwDB", "phone = ?", arrayOf("+79990001122"))
        settings.edit().clear().commit()
        activity.findViewById<Button>(R.id.buttonLoadFrom).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // 766 is the request code the load button must use for its picker.
        assertEquals(766, pick.requestCode)
        // Returns the backup file's Uri as the chosen file, as a picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
        assertEquals(listOf("+79990001122"), BlockListHelper(ctx).listByType(1).map { it.phone })
        assertTrue(settings.getBoolean("muteCalls", false))
        // The status text must end with the restored message followed by " \n".
        assertTrue(activity.findViewById<TextView>(R.id.textStatus).text.endsWith(ctx.getString(R.string.messageBackupHasRestored) + " \n"))
    }

    @Test fun shortIntervalsAreForSubscribersOnly() {
        val activity = Robolectric.buildActivity(DbUpdateSetActivity::class.java).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.spinner)
        // Position 0, without a subscription, is refused with a toast.
        spinner.setSelection(0)
        idle()
        assertEquals(ctx.getString(R.string.db_toast_only_sponsors_error), ShadowToast.getTextOfLatestToast())
        // The spinner jumps back to position 7, and updateTime reads 24, which also holds if the
        // key was never written.
        assertEquals(7, spinner.selectedItemPosition)
        assertEquals(24, settings.getInt("updateTime", 24))

        settings.edit().putBoolean("isSubscribed", true).commit()
        spinner.setSelection(0)
        idle()
        // Once subscribed, the same choice stores 1, and job 89 is scheduled with a 3,600,000 ms
        // (one hour) period.
        assertEquals(1, settings.getInt("updateTime", 24))
        val job = shadowOf(ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(89)!!
        assertEquals(3_600_000L, job.intervalMillis)
    }

    @Test fun coinOrderIdIsCheckedAndRefusedByTheLicenceServer() {
        // if another run holds the port, its stand-in answers the same way
        val server = runCatching { StandInServer(Files.createTempDirectory("licence").toFile()).start() }.getOrNull()
        try {
            // Seeded as 2 so that the refusal can be seen resetting it to 24.
            settings.edit().putInt("updateTime", 2).commit()
            val activity = Robolectric.buildActivity(CoinActivity::class.java).setup().get()
            val field = activity.findViewById<EditText>(R.id.editTextTextPersonName)
            // An id this short is rejected on the screen and nothing is stored under "order".
            field.setText("GPA.1234")
            activity.findViewById<Button>(R.id.button46).performClick()
            assertEquals(ctx.getString(R.string.coin_order_id_is_not_valid), activity.findViewById<TextView>(R.id.textView33).text)
            assertFalse(settings.contains("order"))

            field.setText("GPA.1234-5678-9012-34567")
            activity.findViewById<Button>(R.id.button46).performClick()
            val end = System.currentTimeMillis() + 20_000
            // Polls for up to 20 s, but only while isSubscribed reads true; the next assertion
            // uses true as the default, so it passes only if the key is actually stored as false.
            while (settings.getBoolean("isSubscribed", false) && System.currentTimeMillis() < end) Thread.sleep(50)
            assertFalse(settings.getBoolean("isSubscribed", true))
            assertEquals("GPA.1234-5678-9012-34567", settings.getString("order", ""))
            assertEquals(24, settings.getInt("updateTime", 0))
            // A new activity built after the refusal shows the not-verified text.
            val again = Robolectric.buildActivity(CoinActivity::class.java).setup().get()
            assertEquals(ctx.getString(R.string.coin_not_verified), again.findViewById<TextView>(R.id.textView33).text)
        } finally {
            // server is null when another run held the port, and then nothing is stopped here.
            server?.stop()
        }
    }
}
