package callfilter.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.ButtonClickListener2

/** Last review step: who called (switch `switchIsHuman`) and a free text; the send button schedules the review. */
class addReview_final : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_review_final)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The subtitle is the "phone" extra. Without it the subtitle is null and none shows.
        supportActionBar?.subtitle = intent.getStringExtra("phone")
        // Kind 8 is the send action. The review's type and category arrive as the "type" and
        // "category" extras.
        findViewById<Button>(R.id.buttonSendReview).setOnClickListener(ButtonClickListener2(this, 8))
    }
}

/** Opens the final review step for this screen's number with the review [type] and [category], closing this step. */
internal fun Activity.startFinalReview(type: String, category: Int) {
    // Phone is copied from this screen's intent. The category travels as a string, e.g. 4 becomes
    // "4".
    startActivity(
        Intent(this, addReview_final::class.java)
            .putExtra("phone", intent.getStringExtra("phone"))
            .putExtra("type", type)
            .putExtra("category", category.toString())
    )
    // Finishing this step means back from the final step skips the category screen.
    finish()
}
