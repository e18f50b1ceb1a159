/*
 * Drives the help and onboarding activities under Robolectric and checks where each button leads.
 * The privacy screen opens the rules page and hands over to the first agreement screen. Both
 * agreement screens store the consent flag in the "agreement" preferences and finish with an OK
 * result. The two help pages are moved between through the NavHostFragment, with the main looper
 * idled after each click so navigation settles. The support screen puts a key from the "Security"
 * preferences into one store address, and its rating request is steered by the static
 * storeAvailable flag, which is reset after every test.
 */
package callfilter.app.help

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import callfilter.app.HelpDefaultApp10
import callfilter.app.HelpDefaultApp79
import callfilter.app.HelpPrivacy
import callfilter.app.HelpUsActivity
import callfilter.app.R
import com.google.android.play.core.review.ReviewManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Help, rules and agreement screens with the two help pages, and help us. */
@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {
    /**
     * Application context from Robolectric; the preferences and strings read through it are the
     * same ones the activities use.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Runs the tasks queued on the main looper, such as navigation steps and store callbacks, so
     * the assertions that follow see their results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * True when any message logged under the "Screener" tag starts with the given text; matching a
     * prefix means text after it does not matter.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("Screener").any { it.msg.startsWith(text) }

    /**
     * storeAvailable is static and lasts beyond a single test, so it is set back to false;
     * otherwise the success case could carry over into the failure case.
     */
    @After fun noStore() { ReviewManager.storeAvailable = false }

    @Test fun privacyLeadsToTheAgreementWhichStoresIsAgreedAndReturnsOk() {
        val privacy = Robolectric.buildActivity(HelpPrivacy::class.java).setup().get()
        privacy.findViewById<Button>(R.id.buttonHelpRules).performClick()
        assertEquals(ctx.getString(R.string.sHelpRulesUrl), shadowOf(privacy).nextStartedActivity.dataString)
        privacy.findViewById<Button>(R.id.buttonHelpNext).performClick()
        assertEquals(HelpDefaultApp10::class.java.name, shadowOf(privacy).nextStartedActivity.component?.className)
        assertTrue(privacy.isFinishing)

        // Both agreement screens go through the same steps; clearing the preferences first means
        // isAgreed can only be true because the click wrote it.
        for (screen in listOf(HelpDefaultApp10::class.java, HelpDefaultApp79::class.java)) {
            val prefs = ctx.getSharedPreferences("agreement", Context.MODE_PRIVATE)
            prefs.edit().clear().commit()
            val help: AppCompatActivity = Robolectric.buildActivity(screen).setup().get()
            help.findViewById<Button>(R.id.buttonHelpAgree).performClick()
            assertTrue(prefs.getBoolean("isAgreed", false))
            assertEquals(Activity.RESULT_OK, shadowOf(help).resultCode)
            assertEquals("ok", shadowOf(help).resultIntent.getStringExtra("result"))
            assertTrue(help.isFinishing)
        }
    }

    @Test fun helpPagesGoForwardAndBack() {
        val help = Robolectric.buildActivity(HelpDefaultApp79::class.java).setup().get()
        // The help pages live in a NavHostFragment inside the activity layout, and its controller
        // reports which page is shown.
        val host = help.supportFragmentManager.findFragmentById(R.id.nav_host_help) as NavHostFragment
        val nav = host.navController
        assertEquals(R.id.First5Fragment, nav.currentDestination?.id)
        // The primary navigation fragment is the page on screen now, so its buttons are the ones
        // clicked; the idle that follows lets the navigation complete.
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<Button>(R.id.buttonHelpPageNext).performClick()
        idle()
        assertEquals(R.id.Second4Fragment, nav.currentDestination?.id)
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<Button>(R.id.buttonHelpPageBack).performClick()
        idle()
        assertEquals(R.id.First5Fragment, nav.currentDestination?.id)
        // The privacy button belongs to the activity rather than to a page, so it is reachable
        // from either page.
        help.findViewById<Button>(R.id.buttonHelpPrivacy).performClick()
        assertEquals(ctx.getString(R.string.sHelpPrivacyUrl), shadowOf(help).nextStartedActivity.dataString)
    }

    @Test fun helpUsOpensTheStorePagesAndTheReviewRequestFailsQuietly() {
        // The saved key is expected to appear as the app_id query value of the first store
        // address.
        ctx.getSharedPreferences("Security", Context.MODE_PRIVATE).edit().putString("key", "k42").commit()
        val helpUs = Robolectric.buildActivity(HelpUsActivity::class.java).setup().get()
        idle()
        // With no store answering, the rating request logs its failure and starts no activity on
        // its own.
        assertTrue(logged("In-app review request failed (2)"))
        assertNull(shadowOf(helpUs).nextStartedActivity)

        // Each button is clicked in turn, and the data of the activity it started is collected in
        // button order.
        val opened = listOf(R.id.buttonHelpUsStore, R.id.buttonHelpUsRate, R.id.buttonHelpUsPublisher).map {
            helpUs.findViewById<Button>(it).performClick()
            shadowOf(helpUs).nextStartedActivity.dataString
        }
        assertEquals(listOf("https://screener.example/store/ru?app_id=k42", "market://details?id=callfilter.app",
            "market://search?q=pub:ScreenerLabs"), opened)
    }

    @Test fun helpUsLaunchesTheReviewFlowWhenAStoreAnswers() {
        // With a store reported as available, the request succeeds and the rating flow runs to its
        // end, which the two log lines confirm.
        ReviewManager.storeAvailable = true
        Robolectric.buildActivity(HelpUsActivity::class.java).setup()
        idle()
        assertTrue(logged("In-app review request success"))
        assertTrue(logged("In-app review flow finished"))
    }
}
