/*
 * Tests the overlay alert service shown during an incoming call. Each test starts AlertService
 * with a CALL intent that carries the verdict text, type and caller name, with overlay drawing
 * allowed. Later intents sent to the same controller change the state. EXIT removes the view and
 * stops the service; NOTE, or a restart without an intent, keeps it; a new CALL replaces it.
 * AlertState.isAlertShowing follows the view, and drags on the view's root are saved as alertX and
 * alertY in the "Settings" preferences.
 */
package callfilter.app.services

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import callfilter.app.R
import callfilter.app.receivers.PhoneStateReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import state.AlertState

@RunWith(RobolectricTestRunner::class)
class ScreeningAlertTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<AlertService>

    /**
     * An intent whose "CALL" extra is "CALL" marks a new call, and text, type and who fill in the
     * alert.
     */
    private fun call(text: String) = Intent(ctx, AlertService::class.java).putExtra("CALL", "CALL")
        .putExtra("text", text).putExtra("type", 1).putExtra("who", "")

    @Before
    fun showAlert() {
        // Overlay permission is granted before the service starts, so the alert view can be added.
        ShadowSettings.setCanDrawOverlays(true)
        controller = Robolectric.buildService(AlertService::class.java, call("Spam")).create().startCommand(0, 1)
    }

    /**
     * Sends one touch event to the alert's root container, where dragging is handled.
     */
    private fun touch(action: Int, x: Float, y: Float) =
        controller.get().alertView!!.findViewById<View>(R.id.root_container)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun alertShowsTheVerdictMovesWithDragAndClosesWhenTheCallEnds() {
        val view = controller.get().alertView!!
        assertEquals(ctx.getString(R.string.pas_UnwantedCall), view.findViewById<TextView>(R.id.textView21).text)
        assertEquals("Spam", view.findViewById<TextView>(R.id.textView_name).text)
        assertTrue(AlertState.isAlertShowing)

        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 60f, 30f)
        touch(MotionEvent.ACTION_UP, 60f, 30f)
        val prefs = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // The drag moved 50 pixels to the right (60 - 10), which is the saved alertX; alertY is
        // expected to be -280.
        assertEquals(50 to -280, prefs.getInt("alertX", 0) to prefs.getInt("alertY", 0))

        // The phone going idle makes the receiver start the service with CALL set to "EXIT", and
        // the test then delivers that intent to the same controller.
        PhoneStateReceiver().onReceive(ctx, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        val exit = shadowOf(ctx).nextStartedService
        assertEquals("EXIT", exit.getStringExtra("CALL"))
        controller.withIntent(exit).startCommand(0, 2)
        assertFalse(AlertState.isAlertShowing)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // A null parent means the view has been taken off the window.
        assertTrue(view.parent == null)
    }

    @Test
    fun aNewCallReplacesTheAlertWhileTheNotificationOrARestartKeepsIt() {
        val first = controller.get().alertView!!
        controller.withIntent(Intent(ctx, AlertService::class.java).putExtra("CALL", "NOTE")).startCommand(0, 2)
        // A restart passes a null intent and, like NOTE, leaves the current alert in place.
        controller.get().onStartCommand(null, 0, 3)
        assertSame(first, controller.get().alertView)
        assertNotNull(first.parent)

        // A new call removes the first view and shows a new one with the new name.
        controller.withIntent(call("Mom")).startCommand(0, 4)
        assertNull(first.parent)
        assertEquals("Mom", controller.get().alertView!!.findViewById<TextView>(R.id.textView_name).text)
    }

    @Test
    fun closeButtonDismissesTheAlert() {
        controller.get().alertView!!.findViewById<View>(R.id.imageButtonClose).performClick()
        assertFalse(AlertState.isAlertShowing)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}
