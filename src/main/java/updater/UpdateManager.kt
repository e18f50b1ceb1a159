package updater

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import app.callfilter.Intrinsics
import app.callfilter.UpdateState
import callfilter.app.services.AutoUpdateService

/**
 * Starts database updates outside the periodic job: a one-off AutoUpdateService job (id 90).
 * The interval is counted from the last update this class started ("Main" lastUpdateCheck).
 */
class UpdateManager {
    /** True while an update runs or a started one waits for the network. */
    fun isUpdateRunning(ctx: Context): Boolean =
        UpdateState.isUpdating || Intrinsics(NOW_JOB_ID).isJobPending(ctx)

    /** Starts an update when [intervalMs] has passed since the last one started here. */
    fun updateIfDue(ctx: Context, intervalMs: Long) {
        val prefs = ctx.getSharedPreferences("Main", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // With nothing stored the last time is 0, so the first call always starts an update.
        if (now - prefs.getLong("lastUpdateCheck", 0L) >= intervalMs) {
            // The time is stored before scheduling, so a second call within the interval does
            // nothing.
            prefs.edit().putLong("lastUpdateCheck", now).apply()
            startUpdate(ctx)
        }
    }

    fun startUpdate(ctx: Context) {
        // The fixed id 90 makes a new schedule replace a pending one-off job, not queue a second.
        // NETWORK_TYPE_ANY holds it until some network connects.
        val job = JobInfo.Builder(NOW_JOB_ID, ComponentName(ctx, AutoUpdateService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        (ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }

    private companion object {
        const val NOW_JOB_ID = 90
    }
}
