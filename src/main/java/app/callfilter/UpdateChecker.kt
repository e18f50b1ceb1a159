package app.callfilter

import android.content.Context
import updater.UpdateManager

/**
 * Decides whether the next database update fetches the main archive or the delta one, and keeps
 * the database version and the time of the last main update in "Main".
 * A main update is due when none was recorded or the last one is 7 days old; [flag]
 * (1 for an update run, 0 for a plain writer) changes nothing.
 */
class UpdateChecker(private val ctx: Context, flag: Int) {
    private val prefs = ctx.getSharedPreferences("Main", Context.MODE_PRIVATE)

    /** True when the next update must download the main archive. */
    fun checkMainUpdate(): Boolean {
        val last = prefs.getLong("lastMainCheck", 0L)
        // Both times are in seconds. Example: last = 1000000, now = 1604800 gives 604800, exactly
        // MAIN_PERIOD_S, so a main update is due.
        return last == 0L || System.currentTimeMillis() / 1000 - last >= MAIN_PERIOD_S
    }

    fun saveVersion(v: String) {
        prefs.edit().putString("dbVersion", v).apply()
    }

    /** Records the time, in seconds, of the last main update; 0 means none. */
    fun updateLastCheck(seconds: Long) {
        prefs.edit().putLong("lastMainCheck", seconds).apply()
    }

    /** Saves [v], makes the next update a main one and starts it. */
    fun check(v: String) {
        saveVersion(v)
        // Zero reads as "never", so checkMainUpdate returns true for the update started next.
        updateLastCheck(0L)
        UpdateManager().startUpdate(ctx)
    }

    private companion object {
        /**
         * 7 × 24 × 60 × 60 = 604800 seconds.
         */
        const val MAIN_PERIOD_S = 7 * 24 * 60 * 60L
    }
}
