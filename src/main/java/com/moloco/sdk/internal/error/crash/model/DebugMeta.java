/*
 * Wraps a list of debug images under a single required images element. childSerializers holds the
 * list serializer, built around DebugImageSerializer.INSTANCE, and DebugMetaSerializer reads it by
 * index in both directions.
 */
package com.moloco.sdk.internal.error.crash.model;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class DebugMeta {
    @NotNull
    public static final DebugMetaCompanion Companion = new DebugMetaCompanion();
    /**
     * Index 0 matches the images element, so the array order must follow the descriptor order.
     */
    public static final KSerializer[] childSerializers = {new ArrayListSerializer<>(DebugImageSerializer.INSTANCE)};
    public final List images;

    public DebugMeta(int seenFields, List images) {
        // Bit 1 of seenFields marks images as seen; without it, construction fails through
        // throwMissingFieldException.
        if (1 != (seenFields & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 1, DebugMetaSerializer.descriptor);
        }
        this.images = images;
    }

    public DebugMeta(List images) {
        this.images = images;
    }
}
