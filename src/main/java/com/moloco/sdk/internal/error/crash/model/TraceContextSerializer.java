/*
 * Converts TraceContext to and from a structure with two required string elements, trace_id and
 * span_id. deserialize accepts them in either order and ORs bit 1 or bit 2 into a mask for each
 * one. The TraceContext mask constructor throws unless both bits are set. serialize writes both
 * elements every time, trace_id first. childSerializers reports one string serializer per element.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.UnknownFieldException;

public final class TraceContextSerializer implements GeneratedSerializer {
    public static final TraceContextSerializer INSTANCE = new TraceContextSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.TraceContext", INSTANCE, 2);
        // false marks each id as required, matching the mask check in TraceContext.
        pluginGeneratedSerialDescriptor.addElement("trace_id", false);
        pluginGeneratedSerialDescriptor.addElement("span_id", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        String traceId;
        String spanId;
        // bit mask of the elements present in the input
        int seenFields;
        // A sequential decoder delivers both elements in order, so both bits are set without
        // checking.
        if (beginStructure.decodeSequentially()) {
            traceId = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
            spanId = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1);
            seenFields = 3;
        } else {
            // Both ids start as null; one that is missing from the input stays null until the
            // constructor's check rejects the object.
            traceId = null;
            spanId = null;
            boolean reading = true;
            seenFields = 0;
            while (reading) {
                int index = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
                if (index != -1) {
                    // The branches are nested the other way round: index 1 is handled here, index
                    // 0 falls through to the code after this block, and any other index is
                    // unknown.
                    if (index != 0) {
                        if (index == 1) {
                            spanId = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1);
                            // The bit is ORed in rather than assigned, so reading span_id then
                            // trace_id gives 2 | 1 = 3, which passes the required check.
                            seenFields |= 2;
                            continue;
                        }
                        // An index beyond 1 is not declared and stops decoding.
                        throw new UnknownFieldException(index);
                    }
                    traceId = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                    seenFields |= 1;
                    continue;
                }
                reading = false;
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new TraceContext(seenFields, traceId, spanId);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        TraceContext value = (TraceContext) obj;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // Neither id is optional, so both are written with no default check, in index order.
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, value.traceId);
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 1, value.spanId);
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // The same StringSerializer instance serves both index 0 and index 1.
        return new KSerializer[]{stringSerializer, stringSerializer};
    }
}
