/*
 * Robolectric tests of the database update flow and the status screen: manual refresh from
 * StatusFragment, the AutoUpdateService job, the alarm check, the boot alarm and the job that
 * ScreeningService keeps. serve zips the given files into a temporary folder and starts a
 * StandInServer on it once. The update code then fetches from that server off the main thread, so
 * waitFor polls while draining the main looper. UpdateState.isUpdating is global state that
 * refuses overlapping runs; setUp clears it and tests set it to reach the busy branches. lookup
 * reads a downloaded number file back through PhoneDbReader to show what was extracted.
 */
package callfilter.app.status

import android.app.AlarmManager
import android.app.Application
import android.app.job.JobScheduler
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callfilter.UpdateChecker
import app.callfilter.UpdateState
import app.db.PhoneDbReader
import callfilter.app.HelpDefaultApp10
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.receivers.UpdateReceiver
import callfilter.app.services.AutoUpdateService
import callfilter.app.services.ScreeningService
import callfilter.app.ui.status.StatusFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowAlertDialog
import server.StandInServer
import java.io.BufferedInputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class StatusUpdateTest {
    /**
     * Its root holds the zips that serve writes; JUnit deletes it after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val ctx: Application = RuntimeEnvironment.getApplication()
    /**
     * The "Main" preferences, where the update code keeps dbSize, counters and check times.
     */
    private val main get() = ctx.getSharedPreferences("Main", Context.MODE_PRIVATE)
    private val jobs get() = ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    /**
     * Null until the first serve in a test; stopServer stops it after each test.
     */
    private var server: StandInServer? = null

    @Before fun setUp() {
        // Global state that an earlier test can leave true, which would make every refresh here be
        // refused.
        UpdateState.isUpdating = false
        ctx.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("isAgreed", true).commit()
    }

    @After fun stopServer() { server?.stop() }

    /** Serves [name] holding the given files; a version-1 number file "ZI", count, 1, (number, company). */
    private fun serve(name: String, vararg files: Pair<String, ByteArray>) {
        // Each pair becomes one zip entry, with the name as the first value and the bytes as the
        // second.
        ZipOutputStream(File(tmp.root, name).outputStream()).use { z ->
            files.forEach { z.putNextEntry(ZipEntry(it.first)); z.write(it.second); z.closeEntry() }
        }
        // Starts only once per test; later serve calls add zips to the same root the server was
        // given.
        if (server == null) server = StandInServer(tmp.root).start()
    }

    /**
     * 12 bytes, little-endian: "ZI" (2), int 1 (4), byte 1 (1), number int (4), company byte (1).
     */
    private fun zdata(number: Int, company: Int) = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
        .put("ZI".toByteArray()).putInt(1).put(1).putInt(number).put(company.toByte()).array()

    /**
     * Looks up the fixed number in a file under filesDir; for example, after zdata(61234567, 3) is
     * extracted, it returns "3".
     */
    private fun lookup(path: String) =
        PhoneDbReader("79161234567", BufferedInputStream(File(ctx.filesDir, path).inputStream()), "").lookupPhone()

    /**
     * Gives up after 20000 ms with a failed assertion that names what. Each round drains the main
     * looper so posted UI updates land, then sleeps 20 ms.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Needs the agreement stored in setUp; the cast fails unless MainActivity opens on
     * StatusFragment.
     */
    private fun status(): StatusFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as StatusFragment
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test fun manualUpdateExtractsMainArchiveShowsAndStoresTheCount() {
        serve("iidata780.zip", "counter.dat" to "120".toByteArray(), "index.dat" to "db791.zdata\n".toByteArray(),
            "db791.zdata" to zdata(61234567, 3))
        val view = status().requireView()
        view.findViewById<Button>(R.id.buttonRefresh).performClick()
        // The wait ends only once the count 120 is stored and the busy flag is cleared, so the
        // assertions below see a finished run.
        waitFor("the result") { main.getInt("dbSize", 0) == 120 && !UpdateState.isUpdating }
        // One more drain, for UI work posted after the flag was cleared.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("3", lookup("zzdata/db791.zdata"))
        assertEquals(ctx.getString(R.string.sStatusUpdated, 120), view.text(R.id.textUpdateStatus))
        assertEquals("${ctx.getString(R.string.dbSize)} 120", view.text(R.id.dbSize))
        assertEquals(View.GONE, view.findViewById<View>(R.id.textView13).visibility)
        assertNotNull(main.getString("dbUpdateDate", null))
        assertTrue(main.getLong("lastMainCheck", 0) > 0)
        // Right after a main update, no new main check is due.
        assertFalse(UpdateChecker(ctx, 1).checkMainUpdate())
        assertTrue(view.findViewById<Button>(R.id.buttonRefresh).isEnabled)
        assertNotNull(jobs.getPendingJob(89))
        // No tempData files may be left in the cache after extraction.
        assertTrue(ctx.cacheDir.listFiles()!!.none { it.name.startsWith("tempData") })
    }

    @Test fun manualUpdateIsRefusedWhileRunningAndFailsWithoutServer() {
        val view = status().requireView()
        val refresh = view.findViewById<Button>(R.id.buttonRefresh)
        UpdateState.isUpdating = true
        refresh.performClick()
        assertEquals(ctx.getString(R.string.sStatusAlreadyUpdating), view.text(R.id.textUpdateStatus))
        // While busy, refresh is refused with a message and the button stays enabled.
        assertTrue(refresh.isEnabled)

        UpdateState.isUpdating = false
        refresh.performClick()
        // The flag is set during the click itself, before the background work starts.
        assertTrue(UpdateState.isUpdating)
        // This test starts no server, so the connection fails, the flag is cleared and dbSize
        // stays 0.
        waitFor("the error") { view.text(R.id.textUpdateStatus) == ctx.getString(R.string.sStatusCouldNotConnect) }
        assertFalse(UpdateState.isUpdating)
        assertEquals(0, main.getInt("dbSize", 0))
    }

    @Test fun statusShowsRolePauseCountersAndOpensHelp() {
        shadowOf(ctx.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        // 25 h 5 min 30 s = 90,330,000 ms; the label expects "1 hours 5 mins", so the whole day
        // and the seconds are not shown.
        val remaining = (25 * 60 + 5) * 60_000L + 30_000
        ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putLong("disable", System.currentTimeMillis() + remaining).commit()
        main.edit().putInt("blockCounter", 4).commit()
        val fragment = status()
        val view = fragment.requireView()

        assertEquals(ctx.getString(R.string.sStatusSecOn), view.text(R.id.text_status))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.imageStatus).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.button21).visibility)
        assertEquals("${ctx.getString(R.string.sStatusSecDisabledTimer)} 1 ${ctx.getString(R.string.sStatusHours)} 5 " +
            ctx.getString(R.string.sStatusMins), view.text(R.id.textView12))
        assertEquals("${ctx.getString(R.string.callsBlocked)} 4", view.text(R.id.blockedNums))
        // Visible here, with no database downloaded, while the manual update test expects it
        // hidden after an update.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.textView13).visibility)

        // The info button opens a dialog with the data-saver text; button22 opens
        // HelpDefaultApp10.
        view.findViewById<View>(R.id.imageButton2).performClick()
        assertEquals(ctx.getString(R.string.data_saver_helptext), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        view.findViewById<View>(R.id.button22).performClick()
        assertEquals(HelpDefaultApp10::class.java.name, shadowOf(fragment.requireActivity()).nextStartedActivity.component?.className)
    }

    @Test fun autoUpdateJobReschedulesWhileBusyElseDownloadsTheDelta() {
        File(ctx.filesDir, "zzdata").mkdirs()
        File(ctx.filesDir, "zzdata/counter.dat").writeText("100")
        // In seconds, a minute ago, so no main update is due and the job takes the delta
        // dddata.zip instead.
        val lastMain = System.currentTimeMillis() / 1000 - 60
        UpdateChecker(ctx, 1).updateLastCheck(lastMain)
        serve("dddata.zip", "counter.dat" to "7".toByteArray(), "db791.zdata" to zdata(61234567, 2))

        val busy = Robolectric.buildService(AutoUpdateService::class.java).create().get()
        UpdateState.isUpdating = true
        busy.onStartJob(null)
        // While another update runs, the job asks to be rescheduled.
        assertTrue(shadowOf(busy).isRescheduleNeeded)
        UpdateState.isUpdating = false

        val service = Robolectric.buildService(AutoUpdateService::class.java).create().get()
        // true means the work goes on after onStartJob returns.
        assertTrue(service.onStartJob(null))
        waitFor("the job to end") { shadowOf(service).isJobFinished } // only once the delta is in
        // 107 = 100 from the main counter file + 7 from the delta.
        assertEquals(107, main.getInt("dbSize", 0))
        assertFalse(UpdateState.isUpdating)
        assertEquals("2", lookup("dddata/db791.zdata"))
        // The delta leaves the main check time and the main counter file unchanged.
        assertEquals(lastMain, main.getLong("lastMainCheck", 0))
        assertEquals("100", File(ctx.filesDir, "zzdata/counter.dat").readText())
        UpdateChecker(ctx, 1).updateLastCheck(lastMain - 7 * 86_400)
        assertTrue(UpdateChecker(ctx, 1).checkMainUpdate()) // a week-old main database is fetched again
    }

    @Test fun alarmStartsAnUpdateOnlyWhenTheIntervalHasPassed() {
        // An interval of 2 hours.
        ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("updateTime", 2).commit()
        val now = System.currentTimeMillis()
        // Moves lastUpdateCheck the given hours back, then sends the power-connected broadcast
        // that runs the check.
        fun alarmAfter(hours: Int) {
            main.edit().putLong("lastUpdateCheck", now - hours * 3_600_000L).commit()
            ctx.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
            shadowOf(Looper.getMainLooper()).idle()
        }
        alarmAfter(1)
        // 1 h is under the 2 h interval, so no job 90 is scheduled.
        assertNull(jobs.getPendingJob(90))
        alarmAfter(3)
        assertEquals(AutoUpdateService::class.java.name, jobs.getPendingJob(90)?.service?.className)
        // 3 h is over it, so job 90 is scheduled for AutoUpdateService and the check time moves to
        // now or later.
        assertTrue(main.getLong("lastUpdateCheck", 0) >= now)
        alarmAfter(3) // the started update is still waiting: no second one
        // alarmAfter wrote now − 3 h before the broadcast, and the pending job leaves that value
        // as it was.
        assertEquals(now - 3 * 3_600_000L, main.getLong("lastUpdateCheck", 0))
    }

    @Test fun bootSchedulesTheHourlyAlarm() {
        ctx.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one alarm exists; it repeats hourly and targets
        // UpdateReceiver.
        val alarm = shadowOf(ctx.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval)
        assertEquals(UpdateReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
    }

    @Test fun screenedCallKeepsTheJobAndAMissingListedFileForcesAMainUpdate() {
        File(ctx.filesDir, "zzdata").mkdirs()
        // The index lists db791.zdata, but the file itself is never created.
        File(ctx.filesDir, "zzdata/index.dat").writeText("db791.zdata\n")
        // The main check was just made, so only the missing file can make a main update due.
        UpdateChecker(ctx, 1).updateLastCheck(System.currentTimeMillis() / 1000)
        val service = Robolectric.buildService(ScreeningService::class.java).create().get()
        service.onScreenCall(CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING)
            .setHandle(Uri.fromParts("tel", "+79161234567", null)).build())

        assertEquals(AutoUpdateService::class.java.name, jobs.getPendingJob(89)?.service?.className)
        // After the screened call, job 89 is pending and periodic.
        assertTrue(jobs.getPendingJob(89)!!.isPeriodic)
        assertTrue(UpdateChecker(ctx, 1).checkMainUpdate())
        // Job 90 is pending as well.
        assertNotNull(jobs.getPendingJob(90))
    }
}
