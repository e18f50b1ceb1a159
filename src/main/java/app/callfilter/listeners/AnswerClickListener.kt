package app.callfilter.listeners

import android.telecom.VideoProfile
import android.view.View
import app.callfilter.CallMonitor

/** In-call "answer" button: answers the current call as audio. */
object AnswerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no current call, the click does nothing.
        CallMonitor.currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }
}
