// Stand-in for Play Billing's listener interfaces: BillingClientStateListener (c), SkuDetailsResponseListener (g_2),
// PurchasesUpdatedListener; Play Billing is not served.
package com.android.billingclient.api

/** Connection callbacks: a = disconnected, b = setup finished with a result. */
interface c {
    fun a()
    fun b(billingResult: f_2)
}

/** Receives the result of a SKU details query. */
interface g_2 {
    fun a(billingResult: f_2?, skuDetailsList: MutableList<SkuDetails>?)
}

/** Receives purchase results; purchases is null on every failure. */
interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: f_2, purchases: List<Purchase>?)
}
