/*
 * Hands out the single shared DebugImageSerializer instance as the KSerializer that encodes and
 * decodes DebugImage values.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class DebugImageCompanion {
    @NotNull
    public final KSerializer<DebugImage> serializer() {
        return DebugImageSerializer.INSTANCE;
    }
}
