// Stand-in for Play Billing's SkuDetails, Purchase, the product id m_2 and ProductDetails (d_2); Play Billing is not served.
package com.android.billingclient.api

import org.json.JSONObject

/** Details of one store item from its JSON: a() = product id, b() = type, c() = package name. */
class SkuDetails(json: String) {
    val b = JSONObject(json)

    fun a(): String = b.optString("productId")
    fun b(): String = b.optString("type")
    fun c(): String = b.optString("packageName")
}

/** A purchase as the store reports it. */
class Purchase(val orderId: String, val purchaseToken: String)

/** One product id of a SKU details query. */
class m_2(val a: String)

/** ProductDetails; nothing here creates one. */
class d_2
