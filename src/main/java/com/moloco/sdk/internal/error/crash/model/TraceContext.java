/*
 * Pairs a trace id string with a span id string. The mask constructor rejects any input that lacks
 * either id.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class TraceContext {
    @NotNull
    public static final TraceContextCompanion Companion = new TraceContextCompanion();
    public final String traceId;
    public final String spanId;

    public TraceContext(int seenFields, String traceId, String spanId) {
        // both ids are required
        if (3 != (seenFields & 3)) {
            // Mask 3 covers bit 1 for traceId and bit 2 for spanId. For example, seenFields 1,
            // with only the trace id, fails here.
            PluginExceptionsKt.throwMissingFieldException(seenFields, 3, TraceContextSerializer.descriptor);
        }
        this.traceId = traceId;
        this.spanId = spanId;
    }

    /**
     * Direct construction checks nothing; the requirement applies only to the mask constructor.
     */
    public TraceContext(String traceId, String spanId) {
        this.traceId = traceId;
        this.spanId = spanId;
    }
}
