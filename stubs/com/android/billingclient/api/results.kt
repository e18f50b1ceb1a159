// Stand-in for Play Billing's BillingResult (f_2) and its constant results (l_2); Play Billing is not served.
package com.android.billingclient.api

import com.android.billingclient.api.BillingClient.BillingResponseCode

/** A billing result: a = response code, b = debug message. */
class f_2 {
    var a = 0
    var b = ""

    override fun toString() = "BillingResult(code=$a, message=$b)"
}

/** The fixed results the client reports, with Play Billing response codes. */
object l_2 {
    private fun result(code: Int, message: String) = f_2().also { it.a = code; it.b = message }

    val c = result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")
    val d = result(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.")
    val f = result(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty.")
    val g = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support extra params.")
    val i = result(BillingResponseCode.ERROR, "An internal error occurred.")
    val j = result(BillingResponseCode.OK, "")
    val k = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.")
    val l = result(BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.")
    val m = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.")
    val n = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support multi-item purchases.")
    val o = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support offer id token.")
    val p = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support ProductDetails.")
    val q = result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support alternative billing.")
}
