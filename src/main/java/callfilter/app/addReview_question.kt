package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener

/** Asks whether the number was unwanted or safe and opens the negative or positive review for it. */
class addReview_question : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_review_question)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The number shown here is also the one the next screen needs in its "phone" extra.
        supportActionBar?.subtitle = intent.getStringExtra("phone")
        // Bad leads to the negative review and good to the positive one.
        findViewById<Button>(R.id.buttonReviewBad).setOnClickListener(ButtonClickListener2(this, 11))
        findViewById<Button>(R.id.buttonReviewGood).setOnClickListener(MainClickListener(this, 8))
    }
}
