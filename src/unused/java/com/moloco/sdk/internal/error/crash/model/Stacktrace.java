/*
 * Wraps the ordered list of stack frames for one thread, which kotlinx.serialization sees as a
 * single required frames element.
 */
package com.moloco.sdk.internal.error.crash.model;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class Stacktrace {

    /**
     * Slot 0 holds the list serializer for frames, built from StackFrameSerializer.
     */
    public static final KSerializer[] childSerializers = {new ArrayListSerializer(StackFrameSerializer.INSTANCE)};

    @NotNull
    public static final StacktraceCompanion Companion = new StacktraceCompanion();
    public final List frames;

    public Stacktrace(ArrayList frames) {
        this.frames = frames;
    }

    public Stacktrace(int i, List frames) {

        // frames is the only element and it is required, so input without it makes
        // throwMissingFieldException throw.
        if (1 != (i & 1)) {
            PluginExceptionsKt.throwMissingFieldException(i, 1, StacktraceSerializer.descriptor);
        }
        this.frames = frames;
    }

}
