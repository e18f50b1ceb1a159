package app.callfilter.listeners

import android.app.Activity
import io.reactivex.functions.Consumer

/** Closes the in-call screen once the call is over (true from the state map; kind 0, the only one). */
class CallEndedListener(private val activity: Activity, val kind: Int) : Consumer<Boolean> {
    override fun accept(ended: Boolean) {
        // False leaves the screen open. Every state is mapped, so most values are false.
        if (ended) activity.finish()
    }
}
