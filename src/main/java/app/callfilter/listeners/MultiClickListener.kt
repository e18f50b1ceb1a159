/*
 * Routes clicks from three screens through one listener, with caseId picking the branch and fixing
 * the runtime types of target and extra. Case 0 opens the add-entry screen for the list type held
 * in a shared Ref.IntRef. Case 1 starts the monthly billing flow and toggles the supporter views
 * by its result. Every other case forwards the click and its row item to the row holder.
 */
package app.callfilter.listeners

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import callfilter.app.BlackList
import callfilter.app.DbUpdateSetActivity
import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity
import app.filterlist.FilterRowHolder
import app.callfilter.BillingManager
import app.db.ListItem
import com.android.billingclient.api.BillingClient.BillingResponseCode
import kotlin.jvm.internal.Ref

class MultiClickListener(private val target: Any, private val extra: Any, private val caseId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (caseId) {
            0 -> {
                val activity = (target as BlackList)
                // Reading through the IntRef gives the list type current at click time, not the
                // one captured at construction.
                val currentType = extra as Ref.IntRef
                val addIntent = Intent(activity, addBWActivity::class.java)
                addIntent.putExtra("type", currentType.element)
                activity.startActivityForResult(
                    addIntent,
                    86
                )
            }
            1 -> {
                val billingManager = target as BillingManager
                val context = extra as DbUpdateSetActivity
                Log.d("Callfilter", "Click!")
                // A connection state of 0 starts a connection with the application context; the
                // details below are read without waiting for it.
                if (billingManager.connectionState == 0) {
                    billingManager.startConnection(context.applicationContext)
                }
                val details = billingManager.monthlyDetails
                if (details != null) {
                    val responseCode = billingManager.launchBillingFlow(details, context)
                    Log.d("Callfilter", "Return code $responseCode")
                    // Only OK hides the supporter views; any other code shows them again and
                    // appends the numeric code to the error toast.
                    if (responseCode == BillingResponseCode.OK) context.hideSupporterViews()
                    else {
                        Toast.makeText(
                            context.applicationContext,
                            context.getString(R.string.helpus_toast_error_with_code) + responseCode,
                            Toast.LENGTH_SHORT
                        ).show()
                        context.showSupporterViews()
                    }
                } else {
                    Toast.makeText(
                        context.applicationContext,
                        context.getString(R.string.helpus_toast_gp_not_connected),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.d("Callfilter", "Google Play Store is not connected!")
                }
                Log.d("Callfilter", "querySkuDetails result: null")
            }
            else -> {
                (target as FilterRowHolder).onItemClick(v!!, extra as ListItem)
            }
        }
    }
}
