/*
 * Hands out the shared ExceptionSerializer instance as the KSerializer for Exception values.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class ExceptionCompanion {
    @NotNull
    public final KSerializer<Exception> serializer() {
        return ExceptionSerializer.INSTANCE;
    }
}
