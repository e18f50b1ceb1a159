/*
 * Runs the block notifier job service against a local server given a temporary folder, and checks
 * the report the job sends. The job works off the calling thread, so the test polls until
 * Robolectric marks the job finished.
 */
package callfilter.app.services

import android.app.job.JobParameters
import android.os.PersistableBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.nio.file.Files

/** The block report job posts the blocked number to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BlockNotifierServiceTest {
    @Test fun reportIsDeliveredAndTheJobEnds() {
        val extras = PersistableBundle().apply { putString("phone", "+74951234567"); putInt("timestamp", 1700000000) }
        // Job parameters are built reflectively from the 13-argument constructor. They pass 1766,
        // the id ScreeningServiceTest finds the pending job under, together with the extras.
        val params = JobParameters::class.java.constructors.single { it.parameterCount == 13 }
            .newInstance(null, null, 1766, extras, null, null, 0, false, false, false, null, null, null) as JobParameters
        val server = StandInServer(Files.createTempDirectory("reports").toFile()).start()
        try {
            val service = Robolectric.buildService(BlockNotifierService::class.java).create().get()
            assertTrue(service.onStartJob(params))
            // Waits up to 20 seconds, checking every 20 ms.
            val end = System.currentTimeMillis() + 20_000
            while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(shadowOf(service).isJobFinished)
            assertFalse(shadowOf(service).isRescheduleNeeded)
            // Exactly one request arrives, at the report path, carrying the number and the
            // timestamp as text form fields.
            val (path, form) = server.received.single()
            assertEquals("/secureRecieverv1.php", path)
            assertEquals("+74951234567" to "1700000000", form["num"] to form["time"])
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop()
        }
    }
}
