// Stand-in for the billing library's client-state constant read by BillingManager (Play Billing is not served).
package state

/** The state a billing manager starts in. */
enum class BillingState { INITIAL }
