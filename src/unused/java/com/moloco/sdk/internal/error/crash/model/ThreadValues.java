/*
 * Wraps a required list of thread entries under the values element. childSerializers keeps the
 * list serializer built around SentryThreadSerializer.INSTANCE, and ThreadValuesSerializer uses it
 * by index in both directions.
 */
package com.moloco.sdk.internal.error.crash.model;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class ThreadValues {
    @NotNull
    public static final ThreadValuesCompanion Companion = new ThreadValuesCompanion();
    /**
     * Index 0 matches the values element; ThreadValuesSerializer indexes this array directly.
     */
    public static final KSerializer[] childSerializers = {new ArrayListSerializer<>(SentryThreadSerializer.INSTANCE)};
    public final List values;

    public ThreadValues(int seenFields, List values) {
        // Bit 1 marks values as seen; if it is clear, throwMissingFieldException reports the field
        // as missing.
        if (1 != (seenFields & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 1, ThreadValuesSerializer.descriptor);
        }
        this.values = values;
    }

    public ThreadValues(List values) {
        this.values = values;
    }
}
