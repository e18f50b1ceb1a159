package callfilter.app

import android.app.NotificationManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.AddReviewClickListener
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MultiActionClickListener

/**
 * Negative review: picks the category (2 advertising, 3 fraud, 4 collectors, 5 surveys) and goes on to the final step.
 * A negative review has type "1" (blocked, as the cache and RecentCalls read it); opening it clears the ask notification 33.
 */
class addReview_negative : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_review_negative)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Opening this screen clears ask notification 33 on every create, recreation included,
        // even if no category is picked.
        supportActionBar?.subtitle = intent.getStringExtra("phone")
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(33)
        // Cat2 to Cat5 stand for categories 2 to 5 through different listener classes. The test
        // shows Cat4 arriving as category "4".
        findViewById<Button>(R.id.buttonReviewCat2).setOnClickListener(AddReviewClickListener(this, 0))
        findViewById<Button>(R.id.buttonReviewCat3).setOnClickListener(AddReviewClickListener(this, 1))
        findViewById<Button>(R.id.buttonReviewCat4).setOnClickListener(ButtonClickListener2(this, 9))
        findViewById<Button>(R.id.buttonReviewCat5).setOnClickListener(MultiActionClickListener(this, 6))
    }

    /** Goes on to the final step with the given category. */
    fun openFinalReview(category: Int) = startFinalReview("1", category)
}
