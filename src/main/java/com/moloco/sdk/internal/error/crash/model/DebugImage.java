/*
 * Holds one debug image entry, a type string and a uuid string. The mask constructor reads bit 1
 * as type present and bit 2 as uuid present. A missing uuid is reported against
 * DebugImageSerializer's descriptor.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class DebugImage {
    @NotNull
    public static final DebugImageCompanion Companion = new DebugImageCompanion();
    public final String type;
    public final String uuid;

    public DebugImage(int seenFields, String type, String uuid) {
        // uuid is required
        if (2 != (seenFields & 2)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 2, DebugImageSerializer.descriptor);
        }
        // When type was absent, it falls back to "proguard". For example, seenFields 2 gives type
        // "proguard" and keeps the given uuid.
        if ((seenFields & 1) == 0) {
            this.type = "proguard";
        } else {
            this.type = type;
        }
        this.uuid = uuid;
    }

    /**
     * Direct construction always uses the "proguard" type.
     */
    public DebugImage(String uuid) {
        this.type = "proguard";
        this.uuid = uuid;
    }
}
