/*
 * Follows a negative review from start to end. A call row is inserted, and category button 4 on
 * addReview_negative opens addReview_final. Sending from there must schedule job 1133 for
 * SendReviewService with the five fields as string extras. It must also set the call's type to 1
 * and type data to 1141, both in CallDatabase and in the CallsCache table. The second test runs
 * the job directly: with no server listening, it must ask to be rescheduled. With a server started
 * on a temporary directory, it must post the fields to /secureReceiver2v1.php.
 */
package callfilter.app.help

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle
import android.widget.Button
import android.widget.EditText
import app.db.CallDatabase
import app.db.CallRecord
import app.db.CallsCacheHelper
import callfilter.app.R
import callfilter.app.addReview_final
import callfilter.app.addReview_negative
import callfilter.app.services.SendReviewService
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
import server.StandInServer
import java.nio.file.Files

/** A review from its category screen to the send job and the post the job makes. */
@RunWith(RobolectricTestRunner::class)
class HelpReviewTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val phone = "+79161234567"
    private val fields = listOf("phone", "type", "category", "who", "text")

    @Test fun negativeReviewSchedulesTheSendJobAndMarksTheNumber() {
        // The call is stored first, so the send step has a row whose type and type data it can
        // change.
        CallDatabase(ctx).insertCall(CallRecord(phone, "01.02.2024 9:30", "", "0", "0001"), 0)
        val start = Intent(ctx, addReview_negative::class.java).putExtra("phone", phone)
        val negative = Robolectric.buildActivity(addReview_negative::class.java, start).setup().get()
        // buttonReviewCat4 carries category 4, which reaches the job as the string "4".
        negative.findViewById<Button>(R.id.buttonReviewCat4).performClick()
        assertTrue(negative.isFinishing)

        // The final screen is built from the intent the negative screen started, so it receives
        // the phone, type "1" and category "4" as extras.
        val final = Robolectric.buildActivity(addReview_final::class.java, shadowOf(negative).nextStartedActivity).setup().get()
        // With the switch on, "who" reaches the job as "1", as the assertion below expects.
        final.findViewById<SwitchMaterial>(R.id.switchIsHuman).isChecked = true
        final.findViewById<EditText>(R.id.editText).setText("Calls at night")
        final.findViewById<Button>(R.id.buttonSendReview).performClick()

        val job = (ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(1133)!!
        assertEquals(SendReviewService::class.java.name, job.service.className)
        // Extras are read in the order of fields: phone, type, category, who, text.
        assertEquals(listOf(phone, "1", "4", "1", "Calls at night"), fields.map { job.extras.getString(it) })
        val row = CallDatabase(ctx).findByPhone(phone).single()
        assertEquals("1" to "1141", row.type to row.typeData)
        CallsCacheHelper(ctx).readableDatabase.rawQuery("SELECT type_data FROM CallsCache WHERE phone = ?", arrayOf(phone)).use {
            assertTrue(it.moveToFirst())
            assertEquals("1141", it.getString(0))
        }
        assertTrue(final.isFinishing)
    }

    /** The hidden JobParameters constructor of API 35, as the scheduler would call onStartJob. */
    private fun params(extras: PersistableBundle) = JobParameters::class.java.constructors.single { it.parameterCount == 13 }
        .newInstance(null, null, 1133, extras, null, null, 0, false, false, false, null, null, null) as JobParameters

    /**
     * The job may finish after onStartJob returns, so this polls every 20 ms for up to 20 s until
     * the shadow reports it finished, then fails if it never did.
     */
    private fun run(extras: PersistableBundle): SendReviewService {
        val service = Robolectric.buildService(SendReviewService::class.java).create().get()
        service.onStartJob(params(extras))
        val end = System.currentTimeMillis() + 20_000
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(shadowOf(service).isJobFinished)
        return service
    }

    @Test fun sendJobPostsTheReviewAndIsRetriedWhenTheServerIsDown() {
        val extras = PersistableBundle()
        fields.zip(listOf(phone, "1", "4", "2", "Robot")).forEach { extras.putString(it.first, it.second) }

        // No server is running yet, so the post cannot succeed and the job must ask to be
        // rescheduled.
        assertTrue(shadowOf(run(extras)).isRescheduleNeeded)

        val server = StandInServer(Files.createTempDirectory("reviews").toFile()).start()
        try {
            assertFalse(shadowOf(run(extras)).isRescheduleNeeded)
            // single() also fails the test if the job posted more than once.
            val (path, form) = server.received.single()
            assertEquals("/secureReceiver2v1.php", path)
            // The "phone" extra is posted as "num"; the other four keys keep their names.
            assertEquals(mapOf("num" to phone, "type" to "1", "category" to "4", "who" to "2", "text" to "Robot"), form)
        } finally {
            // Stopping the server in finally releases it even when an assertion above fails.
            server.stop()
        }
    }
}
