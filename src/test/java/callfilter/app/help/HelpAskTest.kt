/*
 * Tests the two ways an unknown caller is asked about: the screening service's notification 33 and
 * AskActivity. The first test screens an incoming call and fires the notification's second action.
 * It then expects the number in list type 2 and the notification gone. The second checks that the
 * question text names the number. It also checks the button that opens addReview_negative with the
 * number, and the button that lists the number as type 1 and closes the screen. listType reads the
 * status BlockListHelper reports for a number.
 */
package callfilter.app.help

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.widget.Button
import android.widget.TextView
import app.db.BlockListHelper
import callfilter.app.AskActivity
import callfilter.app.R
import callfilter.app.addReview_negative
import callfilter.app.services.ScreeningService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import java.io.File

/** The ask notification of an unknown caller and the ask screen. */
@RunWith(RobolectricTestRunner::class)
class HelpAskTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val phone = "+79161234567"
    /**
     * A getter, so each use takes a fresh shadow of the notification manager and sees the current
     * notifications.
     */
    private val notices get() = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private fun listType(number: String) = BlockListHelper(ctx).lookupNumber(number, ctx, false).status

    @Test fun notBlockOnTheAskNotificationPutsTheNumberOnTheWhiteList() {
        File(ctx.filesDir, "zzdata").mkdirs()
        File(ctx.filesDir, "zzdata/index.dat").writeText("")
        val details = CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING)
            .setHandle(Uri.fromParts("tel", phone, null)).build()
        Robolectric.buildService(ScreeningService::class.java).create().get().onScreenCall(details)
        val ask = notices.getNotification(33)
        assertEquals(ctx.getString(R.string.sAskActionNotBlockButton), ask.actions[1].title)

        // Sending the action's PendingIntent only queues its delivery; the looper idle on the next
        // line runs it before the checks.
        ask.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, listType(phone))
        assertNull(notices.getNotification(33))
    }

    @Test fun askScreenNamesTheNumberOpensTheNegativeReviewAndBlackLists() {
        val intent = Intent(ctx, AskActivity::class.java).putExtra("phone", phone)
        val ask = Robolectric.buildActivity(AskActivity::class.java, intent).setup().get()
        assertTrue(ask.findViewById<TextView>(R.id.textViewQuestionText).text.contains(phone))

        ask.findViewById<Button>(R.id.button16).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a later call would
        // return the next start instead.
        val review = shadowOf(ask).nextStartedActivity
        assertEquals(addReview_negative::class.java.name, review.component?.className)
        assertEquals(phone, review.getStringExtra("phone"))

        ask.findViewById<Button>(R.id.button20).performClick()
        // After button20 the number must read as list type 1, and AskActivity must be finishing.
        assertEquals(1, listType(phone))
        assertTrue(ask.isFinishing)
    }
}
