/*
 * Accepts a broadcast and takes no action on it.
 */
package callfilter.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TestReceiver : BroadcastReceiver (){

    override fun onReceive(context: Context, intent: Intent) {
    }
}
