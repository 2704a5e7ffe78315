/*
 * Carries one failed config check as a value: the SDK error to report and the log event that
 * describes it, and both are required. Equality and hashing use both fields, so two failures match
 * only when the error and the event are both equal.
 */
package com.solvivo.paymentlinks.analytics;

import com.solvivo.paymentlinks.constants.LogEvent;
import com.solvivo.paymentlinks.models.InternalSdkError;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigFailure extends Result {
    public final InternalSdkError error;
    public final LogEvent logEvent;

    public ConfigFailure(InternalSdkError internalSdkError, LogEvent logEvent) {
        super();
        // getClass() on a null argument throws NullPointerException, so neither field can ever
        // hold null.
        internalSdkError.getClass();
        logEvent.getClass();
        this.error = internalSdkError;
        this.logEvent = logEvent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigFailure)) {
            return false;
        }
        ConfigFailure configFailure = (ConfigFailure) obj;
        return Intrinsics.areEqual(this.error, configFailure.error) && Intrinsics.areEqual(this.logEvent, configFailure.logEvent);
    }

    @Override
    public final int hashCode() {
        return this.logEvent.hashCode() + (this.error.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Failure(error=" + this.error + ", logEvent=" + this.logEvent + ')';
    }
}
