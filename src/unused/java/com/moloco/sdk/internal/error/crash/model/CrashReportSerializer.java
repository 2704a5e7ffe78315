/*
 * Encodes and decodes CrashReport against a fourteen-element descriptor built once in the static
 * block. Element indices 0 to 13 follow the same order in childSerializers, deserialize, serialize
 * and CrashReport's mask constructor. Decoding gathers each element into a local and sets its bit
 * in a mask, then passes everything to that constructor, which applies defaults and rejects
 * missing required elements. Encoding writes the required elements unconditionally and writes an
 * optional one only when the format asks for defaults or the value fails the match against the
 * default the constructor would supply. The tags and extra map serializers are shared with
 * CrashReport.serializers.
 */
package com.moloco.sdk.internal.error.crash.model;

import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import unnamed.UnknownIndexHandler;
import unnamed.k01;
import unnamed.m02;

public final class CrashReportSerializer implements GeneratedSerializer {

    public static final CrashReportSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        // threads and debugMeta are wrapped as nullable to match their nullable decode and encode
        // calls; the two maps reuse the serializers stored on CrashReport.
        KSerializer[] fieldSerializers = CrashReport.serializers;
        KSerializer nullable = BuiltinSerializersKt.getNullable(ThreadValuesSerializer.INSTANCE);
        KSerializer nullable1 = BuiltinSerializersKt.getNullable(DebugMetaSerializer.INSTANCE);
        KSerializer serializer = fieldSerializers[12];
        KSerializer serializer1 = fieldSerializers[13];

        // Position in this array is the element index, so inserting an entry would misalign every
        // later element.
        return new KSerializer[]{
                StringSerializer.INSTANCE,
                LongSerializer.INSTANCE,
                StringSerializer.INSTANCE,
                StringSerializer.INSTANCE,
                StringSerializer.INSTANCE,
                StringSerializer.INSTANCE,
                SdkSerializer.INSTANCE,
                SentryUserSerializer.INSTANCE,
                ExceptionSerializer.INSTANCE,
                nullable,
                nullable1,
                ContextsSerializer.INSTANCE,
                serializer,
                serializer1
        };
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Sdk sdk;

        // A null decoder throws NullPointerException here, before the structure is opened.
        decoder.getClass();
        // Bit mask of the elements read from the input
        int i;
        long timestamp;

        String eventId;
        SentryUser user;
        Exception exception;
        DebugMeta debugMeta;
        Contexts contexts;
        Map tags;
        Map extra;
        ThreadValues threads;

        PluginGeneratedSerialDescriptor descriptor = this.descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        KSerializer[] fieldSerializers = CrashReport.serializers;
        // This is true only for formats that guarantee all fourteen elements in order; in that
        // case no index loop runs.
        boolean decodeSequentially = beginStructure.decodeSequentially();
        String environment;
        String release;
        String level;
        String platform;
        if (decodeSequentially) {
            eventId = beginStructure.decodeStringElement(descriptor, 0);
            timestamp = beginStructure.decodeLongElement(descriptor, 1);
            platform = beginStructure.decodeStringElement(descriptor, 2);
            level = beginStructure.decodeStringElement(descriptor, 3);
            environment = beginStructure.decodeStringElement(descriptor, 4);
            release = beginStructure.decodeStringElement(descriptor, 5);
            sdk = (Sdk) beginStructure.decodeSerializableElement(descriptor, 6, SdkSerializer.INSTANCE, null);
            user = (SentryUser) beginStructure.decodeSerializableElement(descriptor, 7, SentryUserSerializer.INSTANCE, null);
            exception = (Exception) beginStructure.decodeSerializableElement(descriptor, 8, ExceptionSerializer.INSTANCE, null);
            // threads and debugMeta use the nullable decode, so an explicit null in the input is
            // accepted for them.
            threads = (ThreadValues) beginStructure.decodeNullableSerializableElement(descriptor, 9, ThreadValuesSerializer.INSTANCE, null);
            debugMeta = (DebugMeta) beginStructure.decodeNullableSerializableElement(descriptor, 10, DebugMetaSerializer.INSTANCE, null);
            contexts = (Contexts) beginStructure.decodeSerializableElement(descriptor, 11, ContextsSerializer.INSTANCE, null);
            tags = (Map) beginStructure.decodeSerializableElement(descriptor, 12, fieldSerializers[12], null);
            extra = (Map) beginStructure.decodeSerializableElement(descriptor, 13, fieldSerializers[13], null);
            // 16383 is 2^14 - 1, every element bit set, so the constructor keeps all decoded
            // values and substitutes no defaults.
            i = 16383;
        } else {
            // Locals start as null or 0. If an element never arrives, its bit stays clear, and the
            // constructor either substitutes a default or, for a required element, throws.
            tags = null;
            extra = null;
            user = null;
            debugMeta = null;
            threads = null;
            exception = null;
            contexts = null;
            sdk = null;
            release = null;
            environment = null;
            level = null;
            eventId = null;
            timestamp = 0;
            i = 0;
            platform = null;
            boolean reading = true;
            while (reading) {
                // Indices arrive in input order rather than declaration order, and -1 ends the
                // loop once the structure is exhausted.
                int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);

                switch (decodeElementIndex) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        eventId = beginStructure.decodeStringElement(descriptor, 0);
                        i |= 1;
                        break;
                    case 1:
                        timestamp = beginStructure.decodeLongElement(descriptor, 1);
                        i |= 2;
                        break;
                    case 2:
                        platform = beginStructure.decodeStringElement(descriptor, 2);
                        i |= 4;
                        break;
                    case 3:
                        level = beginStructure.decodeStringElement(descriptor, 3);
                        i |= 8;
                        break;
                    case 4:
                        environment = beginStructure.decodeStringElement(descriptor, 4);
                        i |= 16;
                        break;
                    case 5:
                        release = beginStructure.decodeStringElement(descriptor, 5);
                        i |= 32;
                        break;
                    case 6:
                        // The current value is passed as previousValue, so when an element
                        // repeats, the decoder receives the earlier result instead of it being
                        // discarded.
                        sdk = (Sdk) beginStructure.decodeSerializableElement(descriptor, 6, SdkSerializer.INSTANCE, sdk);
                        i |= 64;
                        break;
                    case 7:
                        user = (SentryUser) beginStructure.decodeSerializableElement(descriptor, 7, SentryUserSerializer.INSTANCE, user);
                        i |= 128;
                        break;
                    case 8:
                        exception = (Exception) beginStructure.decodeSerializableElement(descriptor, 8, ExceptionSerializer.INSTANCE, exception);
                        i |= 256;
                        break;
                    case 9:
                        threads = (ThreadValues) beginStructure.decodeNullableSerializableElement(descriptor, 9, ThreadValuesSerializer.INSTANCE, threads);
                        i |= 512;
                        break;
                    case 10:
                        debugMeta = (DebugMeta) beginStructure.decodeNullableSerializableElement(descriptor, 10, DebugMetaSerializer.INSTANCE, debugMeta);
                        i |= 1024;
                        break;
                    case 11:
                        contexts = (Contexts) beginStructure.decodeSerializableElement(descriptor, 11, ContextsSerializer.INSTANCE, contexts);
                        i |= 2048;
                        break;
                    case 12:
                        tags = (Map) beginStructure.decodeSerializableElement(descriptor, 12, fieldSerializers[12], tags);
                        i |= 4096;
                        break;
                    case 13:
                        extra = (Map) beginStructure.decodeSerializableElement(descriptor, 13, fieldSerializers[13], extra);
                        i |= 8192;
                        break;
                    default:
                        // An index outside 0 to 13 goes to UnknownIndexHandler.handle, and no
                        // report is built on this path.
                        UnknownIndexHandler.handle(decodeElementIndex);
                        return null;
                }
            }
        }
        beginStructure.endStructure(descriptor);
        // The mask, not the locals, tells the constructor which elements were actually present.
        return new CrashReport(i, eventId, timestamp, platform, level, environment, release, sdk, user, exception, threads, debugMeta, contexts, tags, extra);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        CrashReport crashReport = (CrashReport) obj;
        // Both getClass calls throw NullPointerException on a null encoder or report before
        // anything is written.
        encoder.getClass();
        crashReport.getClass();
        PluginGeneratedSerialDescriptor descriptor = this.descriptor;

        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        KSerializer[] fieldSerializers = CrashReport.serializers;
        String eventId = crashReport.eventId;
        Map extra = crashReport.extra;
        Map tags = crashReport.tags;
        DebugMeta debugMeta = crashReport.debugMeta;
        ThreadValues threadValues = crashReport.threads;
        SentryUser sentryUser = crashReport.user;
        String environment = crashReport.environment;
        String level = crashReport.level;
        String platform = crashReport.platform;

        // event_id and timestamp are required and are written first without any default check.
        beginStructure.encodeStringElement(descriptor, 0, eventId);
        beginStructure.encodeLongElement(descriptor, 1, crashReport.timestamp);
        // An optional string is skipped when the format does not encode defaults and m02.e matches
        // it with the constant the mask constructor substitutes, so decoding the output yields the
        // same value.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 2) || !m02.e(platform, "java")) {
            beginStructure.encodeStringElement(descriptor, 2, platform);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 3) || !m02.e(level, "fatal")) {
            beginStructure.encodeStringElement(descriptor, 3, level);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 4) || !m02.e(environment, "production")) {
            beginStructure.encodeStringElement(descriptor, 4, environment);
        }
        // release, sdk and exception are required, so they are written with no default check.
        beginStructure.encodeStringElement(descriptor, 5, crashReport.release);
        beginStructure.encodeSerializableElement(descriptor, 6, SdkSerializer.INSTANCE, crashReport.sdk);
        // A new SentryUser is built on each call only to compare against; user is left out when
        // m02.e reports a match and defaults are not requested.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 7) || !m02.e(sentryUser, new SentryUser())) {
            beginStructure.encodeSerializableElement(descriptor, 7, SentryUserSerializer.INSTANCE, sentryUser);
        }
        beginStructure.encodeSerializableElement(descriptor, 8, ExceptionSerializer.INSTANCE, crashReport.exception);
        // threads and debugMeta are omitted when null, and the mask constructor restores null for
        // them on decoding.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 9) || threadValues != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 9, ThreadValuesSerializer.INSTANCE, threadValues);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 10) || debugMeta != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 10, DebugMetaSerializer.INSTANCE, debugMeta);
        }
        // contexts is required and is written unconditionally between the optional debugMeta and
        // the optional maps.
        beginStructure.encodeSerializableElement(descriptor, 11, ContextsSerializer.INSTANCE, crashReport.contexts);

        // k01.c is what the mask constructor assigns to absent tags and extra, so a map that m02.e
        // matches with it can be dropped without changing the decoded result.
        k01 emptyMap = k01.c;
        if (beginStructure.shouldEncodeElementDefault(descriptor, 12) || !m02.e(tags, emptyMap)) {
            beginStructure.encodeSerializableElement(descriptor, 12, fieldSerializers[12], tags);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 13) || !m02.e(extra, emptyMap)) {
            beginStructure.encodeSerializableElement(descriptor, 13, fieldSerializers[13], extra);
        }
        // The structure is closed only after all fourteen slots were either written or skipped.
        beginStructure.endStructure(descriptor);
    }

    static {
        CrashReportSerializer crashReportSerializer = new CrashReportSerializer();
        INSTANCE = crashReportSerializer;
        // The 14 here must equal the addElement calls below; the boolean marks an element as
        // optional, and the six false entries are exactly the bits in the 2403 mask.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.CrashReport", crashReportSerializer, 14);
        serialDescriptor.addElement("event_id", false);
        serialDescriptor.addElement("timestamp", false);
        serialDescriptor.addElement("platform", true);
        serialDescriptor.addElement("level", true);
        serialDescriptor.addElement("environment", true);
        serialDescriptor.addElement("release", false);
        serialDescriptor.addElement("sdk", false);
        serialDescriptor.addElement("user", true);
        serialDescriptor.addElement("exception", false);
        serialDescriptor.addElement("threads", true);
        serialDescriptor.addElement("debug_meta", true);
        serialDescriptor.addElement("contexts", false);
        serialDescriptor.addElement("tags", true);
        serialDescriptor.addElement("extra", true);

        descriptor = serialDescriptor;
    }
}
