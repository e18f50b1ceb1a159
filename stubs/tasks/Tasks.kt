// Stands in for Play Core's task API (Task, OnCompleteListener, TaskExecutors) under the names the app uses.
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Called when a [PendingTask] completes. */
fun interface TaskCompleteListener {
    fun onComplete(task: PendingTask)
}

/** A result or a failure set once by [complete]; listeners added before or after run when it is set. */
class PendingTask {
    private var done = false
    private val waiting = ArrayList<Runnable>()

    var result: Any? = null
        private set
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean
        get() = done && exception == null

    /**
     * Runs inline; Play Core uses the main thread.
     */
    fun addOnCompleteListener(listener: TaskCompleteListener) = addListener(Executor { it.run() }, listener)

    /** Runs [listener] on [executor] once the task completes. */
    fun addListener(executor: Executor, listener: TaskCompleteListener) {
        val call = Runnable { executor.execute { listener.onComplete(this) } }
        if (done) call.run() else waiting.add(call)
    }

    /** Completes the task with [result], or fails it with [exception] when that is not null. */
    fun complete(result: Any?, exception: Exception?) {
        // Repeat completion overwrites; Play Core throws.
        this.result = result
        this.exception = exception
        done = true
        waiting.forEach { it.run() }
        waiting.clear()
    }
}

/** Where task listeners run; [DEFAULT] posts to the main looper. */
object TaskRunners {
    @JvmField
    val DEFAULT = Executor { Handler(Looper.getMainLooper()).post(it) }
}
