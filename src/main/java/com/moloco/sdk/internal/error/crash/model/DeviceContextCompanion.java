package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Returns the shared DeviceContextSerializer instance used for DeviceContext values.
 */
public final class DeviceContextCompanion {
    @NotNull
    public final KSerializer<DeviceContext> serializer() {
        return DeviceContextSerializer.INSTANCE;
    }
}
