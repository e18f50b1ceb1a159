// Stand-in for Play Billing's service connection (k), purchases broadcast receiver (n_2) and the holder of both
// (BillingBroadcastManager); Play Billing is not served.
package com.android.billingclient.api

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import logging.BillingLogger

/** Connection to the store's billing service; this stand-in speaks no store protocol, so a bound service counts as unavailable. */
class k(private val client: b_2, private val listener: c) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        BillingLogger.warn("BillingClient", "No store protocol in this build: billing service unavailable.")
        client.n = 0
        client.r.unbindService(this)
        listener.b(l_2.c)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        client.n = 0
        listener.a()
    }
}

/** Holds the context (n) the purchases receiver (o) is registered on. */
class BillingBroadcastManager(val n: Context) {
    val o = n_2(this)
}

/** The "PURCHASES_UPDATED" receiver; b = registered. Without a store no sender is trusted, so a broadcast is only logged. */
class n_2(val c: BillingBroadcastManager) : BroadcastReceiver() {
    var b = false

    override fun onReceive(context: Context, intent: Intent) {
        BillingLogger.warn("BillingBroadcastManager", "Purchases broadcast ignored: no store on this device.")
    }
}
