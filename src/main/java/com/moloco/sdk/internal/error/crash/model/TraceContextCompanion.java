package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Returns the shared TraceContextSerializer instance used for TraceContext values.
 */
public final class TraceContextCompanion {
    @NotNull
    public final KSerializer<TraceContext> serializer() {
        return TraceContextSerializer.INSTANCE;
    }
}
