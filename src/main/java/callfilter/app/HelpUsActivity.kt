package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.HelpUsClickListener
import app.callfilter.listeners.MainClickListener
import app.callfilter.listeners.ReviewFlowCallbacks
import com.google.android.play.core.review.ReviewManager

/**
 * Help us: the store page with this install's key, the store rating, the publisher's apps, and the in-app review.
 * The in-app review is requested once when the screen opens.
 */
class HelpUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_us)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Kind 0 opens the store page, kind 1 the publisher's apps.
        findViewById<Button>(R.id.buttonHelpUsStore).setOnClickListener(HelpUsClickListener(this, 0))
        findViewById<Button>(R.id.buttonHelpUsRate).setOnClickListener(MainClickListener(this, 5))
        findViewById<Button>(R.id.buttonHelpUsPublisher).setOnClickListener(HelpUsClickListener(this, 1))
        // onCreate runs again when the activity is recreated, for example on rotation, so the
        // review flow is requested again too.
        val manager = ReviewManager(this)
        // The callbacks hold the manager, which is needed to launch the flow once the request
        // completes.
        manager.requestReviewFlow().addOnCompleteListener(ReviewFlowCallbacks(manager, this))
    }
}
