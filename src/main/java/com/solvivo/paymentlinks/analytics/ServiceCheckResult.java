package com.solvivo.paymentlinks.analytics;

/**
 * Outcome of ServiceRegistrationChecker.checkServiceState: ServiceCheckSuccess or ServiceCheckFailure.
 */
public abstract class ServiceCheckResult {
}
