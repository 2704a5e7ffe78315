/*
 * Returns the shared CrashReportSectionSerializer.INSTANCE as the serializer for
 * CrashReportSection.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class CrashReportSectionCompanion {
    @NotNull
    public final KSerializer<CrashReportSection> serializer() {
        return CrashReportSectionSerializer.INSTANCE;
    }
}
