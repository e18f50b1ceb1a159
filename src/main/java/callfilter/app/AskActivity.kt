/*
 * Shows a question about the number passed in the "phone" extra and attaches a listener object to
 * each of its five buttons. openActivityWithPhone starts another activity that carries the same
 * extra. Opening the screen also dismisses notification 33.
 */
package callfilter.app

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.callfilter.listeners.ActivityClickListener
import app.callfilter.listeners.ButtonClickListener
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener

class AskActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Cancelling an id that is not currently shown has no effect.
        mNotificationManager.cancel(33)

        val intent = intent
        val phoneNo = intent.getStringExtra("phone")
        // Without the extra, the layout's own question text stays.
        if (phoneNo != null) {
            val questionText: TextView = findViewById<View>(R.id.textViewQuestionText) as TextView
            questionText.text = String.format(getString(R.string.sAskQuestion), phoneNo)
        }

        // button16 and button20 share one listener class and differ only in the int argument.
        findViewById<Button>(R.id.button16).setOnClickListener(ButtonClickListener(this, 0))

        findViewById<Button>(R.id.button17).setOnClickListener(ButtonClickListener2(this, 0))
        findViewById<Button>(R.id.button18).setOnClickListener(MainClickListener(this, 0))
        findViewById<Button>(R.id.button19).setOnClickListener(ActivityClickListener(this, 0))

        findViewById<Button>(R.id.button20).setOnClickListener(ButtonClickListener(this, 1))

    }

    fun openActivityWithPhone(activity: AppCompatActivity) {
        val intent = intent
        val phoneNo = intent.getStringExtra("phone")
        // Only the runtime class of the passed activity is used; if the "phone" extra is absent,
        // it is forwarded as null.
        val editPhoneActivity = Intent(this, activity.javaClass)
        editPhoneActivity.putExtra("phone", phoneNo)
        startActivity(editPhoneActivity)
    }

}
