/*
 * Builds and posts a blocked-call notification. On Android O and later it first creates the
 * channel, which must exist before posting to it. It then builds an auto-cancelling notification
 * whose title is formatted with the number.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import callfilter.app.R

/**
 * Posts the "call blocked" notification: one notification per number (id from the
 * number), a repeat block of the same number replaces it.
 */
class BlockNotifier(private val context: Context) {

    fun show(phone: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not reset its settings, so calling this
            // on every show leaves the user's choices for the channel in place.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.sBlockedChannel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_negative)
            .setContentTitle(context.getString(R.string.sBlockedTitle, phone))
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // Using the number's hashCode as the id means a later block of the same number replaces
        // the earlier notification.
        manager.notify(phone.hashCode(), notification)
    }

    companion object {
        private const val CHANNEL = "CallFilter_block"
    }
}
