// Stand-in for Play Billing's store calls run by b_2.F (t_2 SKU query, p_2/r_2 buy intent) and the
// query timeout (u_2); Play Billing is not served.
package com.android.billingclient.api

import android.os.Bundle
import java.util.concurrent.Callable

/** The store's answer to a buy-intent call when no store is reachable. */
private fun unavailable() = Bundle().apply {
    putInt("RESPONSE_CODE", l_2.c.a)
    putString("DEBUG_MESSAGE", l_2.c.b)
}

/** SKU details query; with no store protocol it reports the client's current result and no list. */
class t_2(private val client: b_2, type: String, skus: List<m_2>, private val listener: g_2) : Callable<Any?> {
    override fun call(): Any? {
        listener.a(client.D(), null)
        return null
    }
}

/** Buy-intent call with extra params (API version apiVersion); answers BILLING_UNAVAILABLE. */
class p_2(client: b_2, apiVersion: Int, sku: String, skuType: String, params: e_2, extras: Bundle) : Callable<Bundle> {
    override fun call() = unavailable()
}

/** Plain buy-intent call; answers BILLING_UNAVAILABLE. */
class r_2(client: b_2, sku: String, skuType: String) : Callable<Bundle> {
    override fun call() = unavailable()
}

/** Reports a timed-out SKU details query (kind 0) to its listener. */
class u_2(private val listener: g_2, kind: Int) : Runnable {
    override fun run() = listener.a(l_2.l, null)
}
