// Stand-in for Play Billing's abstract BillingClient (not served by the registries).
package billingbase

/** The billing client type BillingManager holds; the one implementation is com.android.billingclient.api.b_2. */
abstract class BaseBillingClient
