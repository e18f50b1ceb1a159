// Stand-in for Play Billing's internal logger and Bundle reader (zzb; Play Billing is not served).
package logging

import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.BillingClient.BillingResponseCode

/** Writes the billing client's messages to android.util.Log and reads the response code and debug message of a store Bundle. */
object BillingLogger {
    /** The lowest log level this logger writes. */
    val level = Log.INFO

    fun info(tag: String, msg: String) { Log.i(tag, msg) }

    fun warn(tag: String, msg: String) { Log.w(tag, msg) }

    fun warnWithError(tag: String, msg: String, e: Throwable) { Log.w(tag, msg, e) }

    fun getResponseCode(bundle: Bundle?, tag: String): Int {
        if (bundle == null) {
            warn(tag, "Unexpected null bundle received!")
            return BillingResponseCode.ERROR
        }
        return bundle.getInt("RESPONSE_CODE", BillingResponseCode.ERROR)
    }

    fun getDebugMessage(bundle: Bundle?, tag: String): String = bundle?.getString("DEBUG_MESSAGE") ?: ""
}
