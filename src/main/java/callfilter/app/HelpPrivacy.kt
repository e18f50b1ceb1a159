package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MultiActionClickListener

/** First-run privacy notice: opens the rules page, and goes on to the agreement screen of this Android version. */
class HelpPrivacy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_privacy)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Kind 3 opens the rules page.
        findViewById<Button>(R.id.buttonHelpRules).setOnClickListener(MultiActionClickListener(this, 3))
        // Kind 6 chooses the agreement screen that fits this Android version.
        findViewById<Button>(R.id.buttonHelpNext).setOnClickListener(ButtonClickListener2(this, 6))
    }
}
