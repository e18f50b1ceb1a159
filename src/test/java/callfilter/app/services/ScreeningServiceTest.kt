/*
 * Screens incoming calls with ScreeningService and checks the response, the call log row,
 * notifications and side effects. screen() builds a fresh service, passes incoming call details
 * with or without a number, and returns the response the shadow recorded. Verdicts come from the
 * black and white list, number masks, offline number files that zdata writes under "zzdata" and
 * "dddata", the calls cache, contacts, and switches in the "Settings" preferences. In the cases
 * checked, a rejected call is logged with type "1" and notified, while passive mode starts
 * AlertService for an allowed call.
 */
package callfilter.app.services

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import app.db.BlockListHelper
import app.db.CallDatabase
import app.db.CallsCacheHelper
import app.db.ListItem
import app.db.PhoneDbReader
import callfilter.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ScreeningServiceTest {
    private val ctx: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use opens the preferences afresh; edits are applied before screen() runs.
     */
    private val settings get() = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    @Before
    fun noIndex() {
        // an empty index: a number without offline files does not count as a missing download
        File(ctx.filesDir, "zzdata").mkdirs()
        File(ctx.filesDir, "zzdata/index.dat").writeText("")
    }

    /**
     * A null number leaves the handle unset, which is how a hidden number arrives.
     */
    private fun screen(number: String?): CallResponse {
        val service = Robolectric.buildService(ScreeningService::class.java).create().get()
        val details = CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING)
        if (number != null) details.setHandle(Uri.fromParts("tel", number, null))
        service.onScreenCall(details.build())
        // The respondToCall input is read from the shadow, and it comes from the fresh service
        // built above.
        return Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse
    }

    /**
     * Returns all log rows for the phone exactly as stored, with the plus included.
     */
    private fun log(phone: String) = CallDatabase(ctx).findByPhone(phone)

    private fun notices(): List<Notification> =
        shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * In the tests below, type 1 entries are rejected and type 2 entries are allowed.
     */
    private fun list(phone: String, type: Int, name: String) =
        BlockListHelper(ctx).addBlockEntry(ListItem(phone, type, name), ctx)

    /** Writes a version-2 number file: "ZI", count, version, then (digits after the first three, 0, code) per number. */
    private fun zdata(path: String, vararg rows: Pair<Int, Int>) {
        // The header takes 7 bytes: 2 for "ZI", 4 for the count and 1 for the version. Each row
        // takes 6: a 4-byte int, a zero byte and the code byte.
        val buf = ByteBuffer.allocate(7 + 6 * rows.size).order(ByteOrder.LITTLE_ENDIAN)
        // Little-endian order applies to the count and to each row's int.
        buf.put("ZI".toByteArray()).putInt(rows.size).put(2)
        rows.forEach { buf.putInt(it.first).put(0).put(it.second.toByte()) }
        // Parent folders are created first, so any path under filesDir works.
        File(ctx.filesDir, path).apply { parentFile!!.mkdirs() }.writeBytes(buf.array())
    }

    @Test
    fun blackListedNumberIsRejectedNotifiedAndLogged() {
        // Type 1 puts the number on the black list with the name Spammer.
        list("+79161234567", 1, "Spammer")
        val response = screen("+79161234567")
        assertTrue(response.disallowCall && response.rejectCall)
        val row = log("+79161234567").single()
        // Type "1" with type data "1091" records a black list block, and the list name is saved as
        // the company.
        assertEquals("1" to "1091", row.type to row.typeData)
        assertEquals("Spammer", row.company)
        val notice = notices().single().extras
        assertEquals(ctx.getString(R.string.sBlockedTitle, "+79161234567"), notice.getString(Notification.EXTRA_TITLE))
        assertEquals(ctx.getString(R.string.sScreenBlackList) + ", Spammer", notice.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun offlineFilesDecideByCategoryAndDeltaComesFirst() {
        // main file: both numbers are unwanted (code 152: "15", category 5); delta file: the second one is fine (47: "24")
        zdata("zzdata/db79161.zdata", 61234567 to 152, 67654321 to 152)
        // The delta file under "dddata" covers numbers starting 791, so 791 followed by 67654321
        // is +79167654321. The main file's name holds 79161, and its rows likewise keep the digits
        // after 791.
        zdata("dddata/db791.zdata", 67654321 to 47)

        assertTrue(screen("+79161234567").rejectCall)
        val blocked = log("+79161234567").single()
        assertEquals("1" to "105", blocked.type to blocked.typeData)
        // Each blocked call raises blockCounter in the "Main" preferences, here from 0 to 1.
        assertEquals(1, ctx.getSharedPreferences("Main", Context.MODE_PRIVATE).getInt("blockCounter", 0))
        // The report job is queued under id 1766, with the number stripped of its plus.
        val job = (ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(1766)
        assertEquals("79161234567", job!!.extras.getString("phone"))
        assertEquals(ctx.getString(R.string.sCat_5), notices().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The delta row takes precedence over the main file, so the second number passes and is
        // logged as type "5".
        assertFalse(screen("+79167654321").disallowCall)
        assertEquals("5" to "204", log("+79167654321").single().let { it.type to it.typeData })
        // a number too short for the files is not found
        assertEquals("0", PhoneDbReader("791", File(ctx.filesDir, "dddata/db791.zdata").inputStream().buffered(), "").lookupPhone())
    }

    @Test
    fun cachedVerdictSkipsTheFiles() {
        zdata("zzdata/db79161.zdata", 61234567 to 47)
        CallsCacheHelper(ctx).writableDatabase.insert("CallsCache", null, ContentValues().apply {
            // A timestamp of the current time in seconds keeps the cached verdict in force. Its
            // type data 1231 showing up in the log proves the file, whose code 47 would let the
            // call pass, was not used.
            put("phone", "+79161234567"); put("timestamp", System.currentTimeMillis() / 1000)
            put("date", ""); put("company", ""); put("type", "1"); put("type_data", "1231")
        })
        assertTrue(screen("+79161234567").rejectCall)
        assertEquals("1231", log("+79161234567").single().typeData)
    }

    @Test
    fun allowedCallInPassiveModeStartsTheAlert() {
        settings.edit().putBoolean("passiveMode", true).apply()
        list("+79161234567", 2, "Mom")
        // Passive mode allows the call and starts AlertService with the white list label, type 5
        // and the list name.
        assertFalse(screen("+79161234567").disallowCall)
        val alert = shadowOf(ctx).nextStartedService
        assertEquals(AlertService::class.java.name, alert.component!!.className)
        assertEquals(ctx.getString(R.string.sRecentWhiteList), alert.getStringExtra("text"))
        assertEquals(5 to "Mom", alert.getIntExtra("type", 0) to alert.getStringExtra("who"))
        assertEquals("5", log("+79161234567").single().type)
    }

    @Test
    fun masksBlockByPrefixOnlyWhenSwitchedOn() {
        list("+7916*", 1, "")
        // The mask is ignored until useMasks is turned on; after that, +7916 numbers are rejected
        // and +7917 numbers are not.
        assertFalse(screen("+79160000001").disallowCall)
        settings.edit().putBoolean("useMasks", true).apply()
        assertTrue(screen("+79160000002").rejectCall)
        assertFalse(screen("+79170000003").disallowCall)
    }

    @Test
    fun pauseLetsEveryCallThroughUnlogged() {
        list("+79161234567", 1, "")
        // disable holds an end time one hour (3,600,000 ms) ahead; until then calls pass and
        // nothing is logged.
        settings.edit().putLong("disable", System.currentTimeMillis() + 3_600_000).apply()
        assertFalse(screen("+79161234567").disallowCall)
        assertTrue(log("+79161234567").isEmpty())
    }

    @Test
    fun hiddenNumbersFollowTheBlockHiddenSwitch() {
        // By default a hidden call passes and no notification is posted.
        assertFalse(screen(null).disallowCall)
        assertTrue(notices().isEmpty())
        settings.edit().putBoolean("blockHiddenSet", true).apply()
        assertTrue(screen(null).rejectCall)
        assertEquals(ctx.getString(R.string.hiddenNum), notices().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Both hidden calls are logged under the hiddenNum label, returned with the rejected one
        // first and the allowed one second.
        assertEquals(listOf("1", "5"), log(ctx.getString(R.string.hiddenNum)).map { it.type })
    }

    @Test
    fun expectContactsBlocksStrangersAndLetsContactsIn() {
        // Registers Contacts under the contacts authority and grants READ_CONTACTS, so phone
        // lookups reach it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_CONTACTS)
        settings.edit().putBoolean("expectContacts", true).putBoolean("muteCalls", true).apply()

        val stranger = screen("+79161234567")
        // With muteCalls on, a stranger is disallowed and silenced but not rejected, and is logged
        // as type "2".
        assertTrue(stranger.disallowCall && stranger.silenceCall && !stranger.rejectCall)
        assertEquals("2", log("+79161234567").single().type)
        assertEquals(ctx.getString(R.string.sBlockAllExpectContacts), notices().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The number known to Contacts passes and is logged as type "4".
        assertFalse(screen(Contacts.NUMBER).disallowCall)
        assertEquals("4", log(Contacts.NUMBER).single().type)
    }

    /** Contacts with one entry, answering phone lookups. */
    class Contacts : ContentProvider() {
        /**
         * Only a lookup whose last path segment equals NUMBER gets a row; any other number yields
         * an empty cursor.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(projection).apply { if (uri.lastPathSegment == NUMBER) addRow(arrayOf(1, NUMBER, "Friend")) }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        companion object {
            /**
             * The single contact's number, shared by the provider and the test.
             */
            const val NUMBER = "+79035550101"
        }
    }
}
