/*
 * Describes one thread in a crash report: its id, whether it crashed, and an optional name and
 * stacktrace. The four-argument constructor builds it directly, and the mask constructor is the
 * one SentryThreadSerializer calls after decoding.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class SentryThread {
    public final boolean crashed;
    public final Stacktrace stacktrace;
    public final long id;

    public final String name;

    @NotNull
    public static final SentryThreadCompanion Companion;

    public SentryThread(long id, boolean crashed, String name, Stacktrace stacktrace) {
        this.id = id;
        this.crashed = crashed;
        this.name = name;
        this.stacktrace = stacktrace;
    }

    /**
     * Bit values 1 and 2, for id and crashed, are required, so the mask must contain 3. A clear 4
     * or 8 leaves name or stacktrace null, so i = 3 gives a thread with neither.
     */
    public SentryThread(int i, long id, boolean crashed, String name, Stacktrace stacktrace) {
        String threadName;
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, SentryThreadSerializer.descriptor);
        }
        this.id = id;
        this.crashed = crashed;
        if ((i & 4) == 0) {
            threadName = null;
        } else {
            threadName = name;
        }

        this.name = threadName;

        if ((i & 8) == 0) {
            this.stacktrace = null;
        } else {
            this.stacktrace = stacktrace;
        }
    }


    static {
        Companion = new SentryThreadCompanion();
    }
}
