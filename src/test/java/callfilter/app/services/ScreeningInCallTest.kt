/*
 * Follows one incoming call from telecom through CallService to CallActivity and back. A proxy for
 * IInCallAdapter records the name of each method the app calls on it, so answer and hang-up
 * requests can be checked. The call object is built reflectively, and its state is driven through
 * ShadowCall, with the main looper idled so state callbacks reach the screen. After the disconnect
 * the activity finishes within a second, and onCallRemoved clears CallMonitor.currentCall.
 */
package callfilter.app.services

import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import android.view.View
import app.callfilter.CallMonitor
import callfilter.app.CallActivity
import callfilter.app.R
import com.android.internal.telecom.IInCallAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCall
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreeningInCallTest {

    @Test
    fun inCallScreenAnswersHangsUpAndClosesAfterTheCallEnds() {
        // what the screen asks telecom to do
        val sent = ArrayList<String>()
        // Every method call on the adapter is recorded by name and answered with null.
        val telecom = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, _ -> sent.add(m.name); null }
        // Call has no public constructor, so it is built reflectively with the recording adapter
        // and the call id "c1".
        val call = ReflectionHelpers.callConstructor(Call::class.java, from(Phone::class.java, null), from(String::class.java, "c1"),
            from(InCallAdapter::class.java, InCallAdapter(telecom as IInCallAdapter)), from(String::class.java, "callfilter.app"),
            from(Int::class.javaPrimitiveType, 35))
        val shadowCall = Shadow.extract<ShadowCall>(call)
        shadowCall.setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:+79161234567")).build())
        shadowCall.setState(Call.STATE_RINGING)

        val service = Robolectric.buildService(CallService::class.java).create().get()
        service.onCallAdded(call)
        // onCallAdded is expected to start CallActivity with the caller's tel URI as its data.
        val screen = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CallActivity::class.java.name to "tel:+79161234567", screen.component!!.className to screen.dataString)

        val activity = Robolectric.buildActivity(CallActivity::class.java, screen).setup().get()
        val answer = activity.findViewById<View>(R.id.answer)
        val hangup = activity.findViewById<View>(R.id.hangup)
        // While the call is ringing, both buttons are shown.
        assertEquals(View.VISIBLE to View.VISIBLE, answer.visibility to hangup.visibility)
        answer.performClick()

        shadowCall.triggerStateChanged(Call.STATE_ACTIVE)
        shadowOf(Looper.getMainLooper()).idle()
        // Once the call is active, answer is hidden and hang-up stays visible.
        assertEquals(View.GONE to View.VISIBLE, answer.visibility to hangup.visibility)
        hangup.performClick()
        // The clicks reached telecom in order: answer first, then disconnect.
        assertEquals(listOf("answerCall", "disconnectCall"), sent)

        shadowCall.triggerStateChanged(Call.STATE_DISCONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        // The screen stays open right after the disconnect and is finishing one second later.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)

        service.onCallRemoved(call)
        assertNull(CallMonitor.currentCall)
    }
}
