/*
 * Holds one ip address string, which defaults to the literal "{{auto}}" when none is supplied.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.Serializable;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class SentryUser {
    @NotNull
    public static final SentryUserCompanion Companion = new SentryUserCompanion();
    public final String ipAddress;

    public SentryUser(int seenFields, String ipAddress) {
        // Bit 1 clear means ip_address was absent, so the same "{{auto}}" default as the
        // no-argument constructor applies.
        if ((seenFields & 1) == 0) {
            this.ipAddress = "{{auto}}";
            return;
        }
        this.ipAddress = ipAddress;
    }

    public SentryUser() {
        this.ipAddress = "{{auto}}";
    }
}
