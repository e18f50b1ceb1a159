/*
 * Reacts to an action taken from a notification, read from the "action" and "phone" extras. For
 * "addWhiteList" with a number present, it stores the number through BlockListHelper and confirms
 * with a toast, while any other action stores nothing. In every case it then cancels notification
 * 33.
 */
package callfilter.app.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import callfilter.app.R
import app.db.BlockListHelper
import app.db.ListItem

class AddBWfromNotification : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra("action")
        val phone = intent.getStringExtra("phone")
        when (action){
            "addWhiteList" -> {
                if (phone != null) {
                    BlockListHelper(context).addBlockEntry(
                        ListItem(phone,2,""),context)
                    val toastMessage = String.format(context.getString(R.string.sBwAddedWhiteToast), phone)
                    Toast.makeText(context,toastMessage,Toast.LENGTH_SHORT).show()
                }
            }
            "addBlackList" ->{

            }
        }
        //Clear notification
        val notificationManager= context.getSystemService(Context.NOTIFICATION_SERVICE)as NotificationManager
        notificationManager.cancel(33)


        // Apps are only allowed to send ACTION_CLOSE_SYSTEM_DIALOGS below Android 12, so on those
        // versions it is sent to fold the notification shade away after the tap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }
}
