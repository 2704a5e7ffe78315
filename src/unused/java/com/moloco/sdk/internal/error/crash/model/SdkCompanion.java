/*
 * Returns the shared SdkSerializer.INSTANCE as the serializer for Sdk.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class SdkCompanion {
    @NotNull
    public final KSerializer<Sdk> serializer() {
        return SdkSerializer.INSTANCE;
    }
}
