/*
 * Hands out the shared DebugMetaSerializer instance as the KSerializer for DebugMeta values.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class DebugMetaCompanion {
    @NotNull
    public final KSerializer<DebugMeta> serializer() {
        return DebugMetaSerializer.INSTANCE;
    }
}
