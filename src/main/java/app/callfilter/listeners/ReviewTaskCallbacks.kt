package app.callfilter.listeners

import android.util.Log
import tasks.PendingTask
import tasks.TaskCompleteListener

/** Listener on the launched in-app review flow; the flow does not tell whether a review was written, so it only logs the end. */
enum class ReviewTaskCallbacks : TaskCompleteListener {
    LAUNCH_FLOW;

    override fun onComplete(task: PendingTask) {
        // Success and failure end the same way. Neither changes anything.
        Log.d("Screener", "In-app review flow finished")
    }
}
