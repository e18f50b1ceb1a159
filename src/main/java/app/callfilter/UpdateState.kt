package app.callfilter

/** Process-wide flag set while a database update (manual or automatic) runs. */
object UpdateState {
    /**
     * Volatile, so a write on the update thread is seen by other threads without a lock.
     */
    @Volatile
    var isUpdating = false
}
