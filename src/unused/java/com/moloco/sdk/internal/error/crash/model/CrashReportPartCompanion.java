/*
 * Returns the shared CrashReportPartSerializer.INSTANCE as the serializer for CrashReportPart.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class CrashReportPartCompanion {
    @NotNull
    public final KSerializer<CrashReportPart> serializer() {
        return CrashReportPartSerializer.INSTANCE;
    }
}
