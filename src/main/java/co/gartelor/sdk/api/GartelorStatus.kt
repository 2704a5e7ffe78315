/*
 * Models the SDK state as a sealed set of cases, so a when over GartelorStatus can cover every
 * case without an else branch.
 */
package co.gartelor.sdk.api

public sealed class GartelorStatus {
    public object Disabled : GartelorStatus() {
        override fun toString(): String = "Disabled"
    }

    /**
     * rawReason defaults to reason.value; NotAvailable defaults to retryable, while Blocked
     * defaults to not retryable.
     */
    public data class NotAvailable(
        val reason: GartelorNotAvailableReason,
        val rawReason: String = reason.value,
        val isRetryable: Boolean = true,
    ) : GartelorStatus()

    public data class Blocked(
        val reason: GartelorBlockedReason,
        val rawReason: String = reason.value,
        val isRetryable: Boolean = false,
    ) : GartelorStatus()

    /**
     * Each show flag here and in Linked is false unless passed.
     */
    public data class Eligible(
        val canShowLink: Boolean = false,
    ) : GartelorStatus()

    public data class Linked(
        val linkedAt: String,
        val canShowRewardHub: Boolean = false,
        val canShowOffer: Boolean = false,
    ) : GartelorStatus()

    public object NotInitialized : GartelorStatus() {
        override fun toString(): String = "NotInitialized"
    }
}
