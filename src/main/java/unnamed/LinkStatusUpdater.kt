package unnamed

import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.GartelorLoggerKt.debug
import co.gartelor.sdk.api.hasRawReasonDriftFrom
import co.gartelor.sdk.api.isEquivalentTo

/**
 * Applies a link-status result from a `/state` answer.
 *
 * Answers stamped before the newest applied one are ignored. Otherwise the new phase is stored,
 * listeners are told about a status change (or a raw-reason drift), and the result tells whether
 * the device has just become linked.
 */
internal class LinkStatusUpdater(
    private val owner: GartelorController,
    private val stamp: String?,
    private val statusSource: SdkState,
    private val targetStatus: GartelorStatus,
    private val notifyOnLink: Boolean
) : suspend () -> Boolean {

    override suspend fun invoke(): Boolean {
        val previousStatus = owner.status.status

        val lastCheckTime = owner.newestStamp
        // Stamps are compared as plain strings, so this check holds only if they sort in time
        // order as text. An equal stamp is applied again, not ignored.
        if (lastCheckTime != null && stamp != null && stamp < lastCheckTime) {
            debug(
                owner.logger, "Gartelor.Linking",
                "Ignoring a /state answer computed before the newest one applied (" + stamp +
                    " < " + owner.newestStamp + "); keeping " + previousStatus
            )
            return false
        }

        // The status is stored before any listener runs, so callbacks already see the new phase.
        owner.status = this.statusSource
        // A null stamp leaves the newest stamp untouched, and such answers are never ignored.
        if (stamp != null) {
            val newest = owner.newestStamp ?: stamp
            // Keep the newest stamp seen so far.
            owner.newestStamp = if (stamp < newest) newest else stamp
        }

        val notifyStatusChanged = !previousStatus.isEquivalentTo(this.targetStatus)
        if (notifyStatusChanged) {
            Gartelor.invokeOnStatusChanged(this.targetStatus)
        } else if (this.targetStatus.hasRawReasonDriftFrom(previousStatus)) {
            Gartelor.invokeOnRawReasonChanged(this.targetStatus)
        }

        // Link handling below runs only on a real status change. A repeated Linked never reports
        // again.
        if (!notifyStatusChanged) {
            return false
        }

        // Pending events go out as soon as the device is linked.
        if (this.targetStatus is GartelorStatus.Linked) {
            if (owner.eventTracker.hasPendingEvents()) {
                owner.eventTracker.flushEvents()
            }
        }

        // Moving from NotInitialized straight to Linked is not reported as a new link.
        val shouldNotifyDeviceLinked = notifyOnLink &&
            previousStatus !is GartelorStatus.NotInitialized &&
            previousStatus !is GartelorStatus.Linked &&
            this.targetStatus is GartelorStatus.Linked

        if (shouldNotifyDeviceLinked) {
            val linkedAt = (this.targetStatus as GartelorStatus.Linked).linkedAt
            if (owner.screenPresenter.currentScreen != null) {
                // Reported later, once the running link session is over.
                owner.pendingLinkedAt = linkedAt
            } else {
                Gartelor.invokeOnLinkCompleted(linkedAt)
            }
        }
        return shouldNotifyDeviceLinked
    }
}
