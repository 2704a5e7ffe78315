/*
 * Reports a failed service check by code. ServiceRegistrationChecker uses 0 when the
 * foreground-service permission is not granted and 1 when CheckoutService is not declared;
 * equality compares only that code.
 */
package com.solvivo.paymentlinks.analytics;

public final class ServiceCheckFailure extends ServiceCheckResult {
    public final int failureType;

    public ServiceCheckFailure(int i) {
        this.failureType = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof ServiceCheckFailure) && this.failureType == ((ServiceCheckFailure) obj).failureType;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.failureType);
    }

    @Override
    public final String toString() {
        return "Failure(failureType=" + this.failureType + ')';
    }
}
