package app.callfilter

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.f_2

/** Purchases-updated listener of the billing client: hands each purchase's token and order id to ServiceSettings.checkServer (flag 2) to verify, never setting isSubscribed itself. */
class PurchaseListener(manager: BillingManager, private val context: Context, kind: Int) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: f_2, purchases: List<Purchase>?) {
        Log.d("Callfilter", "onPurchasesUpdated: $billingResult")
        // Any result code other than OK, a cancel included, drops the whole batch without a check.
        if (billingResult.a != BillingResponseCode.OK) return
        // A null list does nothing; each purchase is checked on its own.
        purchases?.forEach { ServiceSettings(context).checkServer(it.purchaseToken, it.orderId, 2) }
    }
}
