package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener

/**
 * Positive review: picks the kind of safe caller (3 an organisation, 7 an expected automated call) and goes on to the final step.
 * A positive review has type "4" (allowed) and those two labels for the categories its listeners pass.
 */
class addReview_positive : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_review_positive)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The subtitle is the "phone" extra, which startFinalReview passes on to the final step.
        supportActionBar?.subtitle = intent.getStringExtra("phone")
        // The organisation and robot buttons use different listener classes, which pass categories
        // 3 and 7.
        findViewById<Button>(R.id.buttonReviewOrganisation).setOnClickListener(MainClickListener(this, 7))
        findViewById<Button>(R.id.buttonReviewRobot).setOnClickListener(ButtonClickListener2(this, 10))
    }

    /** Goes on to the final step with the given category. */
    fun openFinalReview(category: Int) = startFinalReview("4", category)
}
