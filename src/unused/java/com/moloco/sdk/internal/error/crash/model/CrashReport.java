/*
 * Holds one crash event as a set of final fields that kotlinx.serialization maps to fourteen named
 * elements. The nine-argument constructor builds a report from live data, fixing platform, level,
 * environment and release to constant strings and creating a fresh SentryUser. The mask
 * constructor is the one CrashReportSerializer calls after decoding; it fills optional elements
 * missing from the input with the same defaults. The static serializers array supplies the map
 * serializers that CrashReportSerializer fetches at indices 12 and 13.
 */
package com.moloco.sdk.internal.error.crash.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.StringSerializer;

import org.jetbrains.annotations.NotNull;

import unnamed.k01;
import unnamed.pc2;

@Serializable
public final class CrashReport {
    public final Sdk sdk;
    public final SentryUser user;

    public final Map extra;
    public static final KSerializer[] serializers;

    @NotNull
    public static final CrashReportCompanion Companion;
    public final String eventId;
    public final long timestamp;
    public final String platform;
    public final String level;
    public final String environment;
    public final String release;
    public final Exception exception;
    public final ThreadValues threads;
    public final DebugMeta debugMeta;
    public final Contexts contexts;
    public final Map tags;

    /**
     * str becomes eventId and j the timestamp; the tags map and the extra argument are stored as
     * the references passed in.
     */
    public CrashReport(String str, long j, Sdk sdk, Exception exception, ThreadValues threadValues, DebugMeta debugMeta, Contexts contexts, LinkedHashMap linkedHashMap, pc2 extra) {
        SentryUser sentryUser = new SentryUser();

        this.eventId = str;
        this.timestamp = j;
        this.platform = "java";
        this.level = "fatal";
        this.environment = "production";
        this.release = "4.14.1";
        this.sdk = sdk;
        this.user = sentryUser;
        this.exception = exception;
        this.threads = threadValues;
        this.debugMeta = debugMeta;
        this.contexts = contexts;
        this.tags = linkedHashMap;
        this.extra = extra;
    }

    /**
     * Bit n of i is set when element n was decoded; with i = 2403, only the required elements
     * arrived, so platform gets "java", level "fatal", environment "production", user a new
     * SentryUser, threads and debugMeta null, and tags and extra k01.c.
     */
    public CrashReport(
            int i,
            String eventId,
            long j,
            String platform,
            String level,
            String environment,
            String release,
            Sdk sdk,
            SentryUser user,
            Exception exception,
            ThreadValues threadValues,
            DebugMeta debugMeta,
            Contexts contexts,
            Map tags,
            Map extra) {
        // 2403 is 1 + 2 + 32 + 64 + 256 + 2048, the bits of the six elements the descriptor marks
        // as required; if any of them is clear, throwMissingFieldException reports it against
        // CrashReportSerializer.descriptor.
        if (2403 != (i & 2403)) {
            PluginExceptionsKt.throwMissingFieldException(i, 2403, CrashReportSerializer.descriptor);
        }
        this.eventId = eventId;
        this.timestamp = j;
        if ((i & 4) == 0) {
            this.platform = "java";
        } else {
            this.platform = platform;
        }
        if ((i & 8) == 0) {
            this.level = "fatal";
        } else {
            this.level = level;
        }
        if ((i & 16) == 0) {
            this.environment = "production";
        } else {
            this.environment = environment;
        }
        this.release = release;
        this.sdk = sdk;
        if ((i & 128) == 0) {
            SentryUser defaultUser = new SentryUser();
            this.user = defaultUser;
        } else {
            this.user = user;
        }

        this.exception = exception;


        if ((i & 512) == 0) {
            this.threads = null;
        } else {
            this.threads = threadValues;
        }

        if ((i & 1024) == 0) {
            this.debugMeta = null;
        } else {
            this.debugMeta = debugMeta;
        }
        this.contexts = contexts;
        k01 emptyMap = k01.c;
        if ((i & 4096) == 0) {
            this.tags = emptyMap;
        } else {
            this.tags = tags;
        }
        if ((i & 8192) == 0) {
            this.extra = emptyMap;
        } else {
            this.extra = extra;
        }
    }

    static {
        // Sized to the fourteen descriptor elements, but only slots 12 and 13 are filled, each
        // with a string-to-string map serializer for tags and extra.
        KSerializer[] kSerializerArr = new KSerializer[14];
        StringSerializer stringSerializer = StringSerializer.INSTANCE;

        kSerializerArr[12] = new LinkedHashMapSerializer(stringSerializer, stringSerializer);
        kSerializerArr[13] = new LinkedHashMapSerializer(stringSerializer, stringSerializer);

        serializers = kSerializerArr;
        Companion = new CrashReportCompanion();
    }
}
