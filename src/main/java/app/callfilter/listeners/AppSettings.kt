package app.callfilter.listeners

import android.telecom.Call
import io.reactivex.functions.Function

/**
 * Maps a call state to "the call has ended" for the in-call screen, and holds the downloader's
 * retry count: one more try after a failed download.
 */
object AppSettings : Function<Int, Boolean> {
    /**
     * One more try after a failed download.
     */
    const val defaultRetryPolicy = 1

    /**
     * Only DISCONNECTED counts as ended. Holding or dialing do not.
     */
    override fun apply(state: Int) = state == Call.STATE_DISCONNECTED
}
