// Stand-in for Play Billing's BillingClientImpl (b_2); Play Billing is not served.
package com.android.billingclient.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import billingbase.BaseBillingClient
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Billing client on a device without a store. n = state (0 disconnected, 1 connecting, 2 connected, 3 closed);
 * the feature flags (u, w, x, z, A, B, C, E) stay false because no store ever reports what it supports.
 */
class b_2(pendingPurchases: Boolean, context: Context, private val listener: PurchasesUpdatedListener) : BaseBillingClient() {
    var n = 0
    val o = "stand-in"
    val p = Handler(Looper.getMainLooper())
    val q = BillingBroadcastManager(context)
    val r: Context = context
    lateinit var t: k
    val u = false
    val w = false
    val x = false
    val z = false
    val A = false
    val B = false
    val C = false
    val D = pendingPurchases
    val E = false
    private val executor by lazy { Executors.newCachedThreadPool() }

    /** Ready: connected to the billing service. */
    fun A() = n == 2

    /** Handler for results and timeouts. */
    fun B(): Handler = p

    /** Reports a failed purchase flow to the purchases listener. */
    fun C(result: f_2) = listener.onPurchasesUpdated(result, null)

    /** The result that matches the current state. */
    fun D(): f_2 = if (n == 0 || n == 3) l_2.k else l_2.i

    /** Runs callable on a worker; if it has not finished after timeout ms, cancels it and runs onTimeout on handler. */
    fun F(callable: Callable<out Any?>, timeout: Long, onTimeout: Runnable?, handler: Handler): Future<*> {
        val future = executor.submit(callable)
        handler.postDelayed({
            if (!future.isDone) {
                future.cancel(true)
                onTimeout?.run()
            }
        }, timeout)
        return future
    }
}
