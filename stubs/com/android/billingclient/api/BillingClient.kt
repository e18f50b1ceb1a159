// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (only its response codes; not served).
package com.android.billingclient.api

/** Holds the Play Billing response codes. */
abstract class BillingClient {
    object BillingResponseCode {
        /**
         * The library also has USER_CANCELED (1), ITEM_ALREADY_OWNED (7) and other codes, which
         * are missing here.
         */
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
    }
}
