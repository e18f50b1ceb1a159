package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener

/** Help and agreement for Android 7 to 9: the two help pages, the privacy page, and "agree" (stores `isAgreed`, result "ok"). */
class HelpDefaultApp79 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_default_app79)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Kind 5 opens the privacy page.
        findViewById<Button>(R.id.buttonHelpPrivacy).setOnClickListener(ButtonClickListener2(this, 5))
        // Here the agreement goes through MainClickListener kind 4. The Android 10 screen uses
        // MultiActionClickListener kind 2 instead.
        findViewById<Button>(R.id.buttonHelpAgree).setOnClickListener(MainClickListener(this, 4))
    }
}
