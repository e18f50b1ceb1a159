/*
 * Shows the call screen for the number carried in the launching intent's data, with answer and
 * hang-up buttons. The subscriptions to CallMonitor.events are made in onStart and cleared in
 * onStop. They therefore exist only while the activity is visible and are built again on each
 * restart.
 */
package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.callfilter.CallMonitor
import app.callfilter.listeners.AppSettings
import app.callfilter.listeners.AnswerClickListener
import app.callfilter.listeners.CallNextListener
import app.callfilter.listeners.CallEndedListener
import app.callfilter.listeners.HangUpClickListener
import java.util.concurrent.TimeUnit

class CallActivity : AppCompatActivity() {
    private var number: String = ""
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        // For a URI such as tel:123 the scheme-specific part is 123; with no data the number
        // becomes an empty string.
        number = intent.data?.schemeSpecificPart ?: ""
    }

    override fun onStart() {
        super.onStart()

        findViewById<Button>(R.id.answer).setOnClickListener(AnswerClickListener)
        findViewById<Button>(R.id.hangup).setOnClickListener(HangUpClickListener)
        compositeDisposable.add(CallMonitor.events.subscribe(CallNextListener(this, 0)))
        // Only the first mapped event is handled, one second later
        compositeDisposable.add(
            CallMonitor.events
                .map(AppSettings)
                .filter { it }
                .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .firstElement()
                .subscribe(CallEndedListener(this, 0))
        )
    }

    override fun onStop() {
        super.onStop()
        // clear() disposes the current subscriptions but keeps the container usable, unlike
        // dispose(), so the next onStart can add to it again.
        compositeDisposable.clear()
    }

    companion object {
        const val ZERO: Int = 0
    }
}
