/*
 * Converts ThreadValues to and from a structure whose one required element, values, is a list
 * handled by ThreadValues.childSerializers[0]. deserialize sets a presence bit for values, and the
 * ThreadValues mask constructor rejects input that lacks it. An unexpected element index is passed
 * to UnknownIndexHandler.handleUnknownIndex. If that call returns, deserialize returns null
 * without building an object.
 */
package com.moloco.sdk.internal.error.crash.model;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import unnamed.UnknownIndexHandler;

public final class ThreadValuesSerializer implements GeneratedSerializer {
    public static final ThreadValuesSerializer INSTANCE = new ThreadValuesSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.ThreadValues", INSTANCE, 1);
        // false makes values required, matching the bit 1 check in ThreadValues.
        pluginGeneratedSerialDescriptor.addElement("values", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        KSerializer[] kSerializerArr = ThreadValues.childSerializers;
        boolean decodeSequentially = beginStructure.decodeSequentially();
        // bit mask of the elements present in the input
        int seenFields = 1;
        List values = null;
        // The sequential path reads values once and leaves seenFields at 1.
        if (decodeSequentially) {
            values = (List) beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 0, kSerializerArr[0], null);
        } else {
            boolean reading = true;
            seenFields = 0;
            while (reading) {
                int index = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
                if (index != -1) {
                    if (index == 0) {
                        // The current list is passed as the previous value; seenFields is assigned
                        // rather than ORed because there is only one bit.
                        values = (List) beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 0, kSerializerArr[0], values);
                        seenFields = 1;
                        continue;
                    }
                    // Unlike the other serializers here, this path does not throw
                    // UnknownFieldException itself; it delegates the index to the handler.
                    UnknownIndexHandler.handleUnknownIndex(index);
                    return null;
                }
                // -1 is end of structure and ends the element loop.
                reading = false;
            }
        }
        // Runs once after all elements are read, so the decoder can close the structure.
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new ThreadValues(seenFields, values);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        ThreadValues value = (ThreadValues) obj;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // values has no default, so it is always written.
        beginStructure.encodeSerializableElement(pluginGeneratedSerialDescriptor, 0, ThreadValues.childSerializers[0], value.values);
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        KSerializer[] kSerializerArr = ThreadValues.childSerializers;
        // Returns a new array, so writes to it leave ThreadValues.childSerializers unchanged.
        return new KSerializer[]{kSerializerArr[0]};
    }
}
