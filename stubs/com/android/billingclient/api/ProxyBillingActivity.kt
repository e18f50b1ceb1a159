// Stand-in for Play Billing's ProxyBillingActivity (not served).
package com.android.billingclient.api

import android.app.Activity
import android.app.PendingIntent
import android.os.Bundle

/** Starts the store's purchase screen from the "BUY_INTENT" PendingIntent and closes. */
class ProxyBillingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No purchase result comes back here; the library's activity waits for it and reports it.
        intent.getParcelableExtra<PendingIntent>("BUY_INTENT")?.send()
        finish()
    }
}
