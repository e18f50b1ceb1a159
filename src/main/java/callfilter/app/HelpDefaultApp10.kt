package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.listeners.MultiActionClickListener

/** Help and agreement for Android 10 and later: the two help pages and "agree" (stores `isAgreed`, result "ok"). */
class HelpDefaultApp10 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_default_app10)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Kind 2 of MultiActionClickListener is "agree": it stores isAgreed and returns "ok".
        findViewById<Button>(R.id.buttonHelpAgree).setOnClickListener(MultiActionClickListener(this, 2))
    }
}
