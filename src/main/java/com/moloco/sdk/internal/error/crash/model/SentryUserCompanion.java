package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Returns the shared SentryUserSerializer instance used for SentryUser values.
 */
public final class SentryUserCompanion {
    @NotNull
    public final KSerializer<SentryUser> serializer() {
        return SentryUserSerializer.INSTANCE;
    }
}
