/*
 * Holds one crash record, a trace id and a message, in a form kotlinx.serialization reads and
 * writes through CrashLogSerializer.
 */
package com.solvivo.paymentlinks.analytics;

import com.solvivo.paymentlinks.checkout.ToStringHelper;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class CrashLog {
    public static final CrashLogCompanion Companion = new CrashLogCompanion();
    public final String crashTraceId;
    public final String message;

    /**
     * This is the deserialization path: bit 1 of i marks crashTraceId as read and bit 2 marks
     * message. With only the trace id present, i is 1, and 1 & 3 is 1, not 3, so a missing-field
     * exception is thrown.
     */
    public CrashLog(int i, String str, String str2) {
        // Both fields are required
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, CrashLogSerializer.descriptor);
        }
        this.crashTraceId = str;
        this.message = str2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CrashLog)) {
            return false;
        }
        CrashLog crashLog = (CrashLog) other;
        return Intrinsics.areEqual(this.crashTraceId, crashLog.crashTraceId) && Intrinsics.areEqual(this.message, crashLog.message);
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode() + (this.crashTraceId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CrashLog(crashTraceId=");
        sb.append(this.crashTraceId);
        sb.append(", message=");
        return ToStringHelper.appendValue(sb, this.message, ')');
    }

    /**
     * Direct constructor; getClass() throws NullPointerException for a null argument, which keeps
     * hashCode from failing later.
     */
    public CrashLog(String str, String str2) {
        str.getClass();
        str2.getClass();
        this.crashTraceId = str;
        this.message = str2;
    }
}
