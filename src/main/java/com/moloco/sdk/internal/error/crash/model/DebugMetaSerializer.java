/*
 * Converts DebugMeta to and from a kotlinx.serialization structure with one element, images, at
 * index 0. The static descriptor names the structure and marks images as required. deserialize
 * builds a presence mask and hands it to the DebugMeta mask constructor, which throws when images
 * was never seen. Both directions take the element serializer from DebugMeta.childSerializers, so
 * the descriptor order and that array must stay aligned.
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

import kotlinx.serialization.UnknownFieldException;

public final class DebugMetaSerializer implements GeneratedSerializer {
    public static final DebugMetaSerializer INSTANCE = new DebugMetaSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The element count of 1 must equal the number of addElement calls that follow. INSTANCE
        // is already set here because its static declaration runs before this block.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.DebugMeta", INSTANCE, 1);
        // false marks images as non-optional, matching the required check in DebugMeta.
        pluginGeneratedSerialDescriptor.addElement("images", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        KSerializer[] kSerializerArr = DebugMeta.childSerializers;
        // A sequential decoder supplies every element in declaration order, so the fast path reads
        // index 0 once and counts it as present.
        boolean decodeSequentially = beginStructure.decodeSequentially();
        // bit mask of the elements present in the input
        int seenFields = 1;
        List images = null;
        if (decodeSequentially) {
            images = (List) beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 0, kSerializerArr[0], null);
        } else {
            boolean reading = true;
            seenFields = 0;
            while (reading) {
                int index = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
                // -1 is the decoder's end-of-structure signal, which ends the loop.
                if (index != -1) {
                    if (index == 0) {
                        // The images read so far is passed as the previous value, so a repeated
                        // images element goes through the same serializer with the earlier list in
                        // hand.
                        images = (List) beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 0, kSerializerArr[0], images);
                        seenFields = 1;
                        continue;
                    }
                    // Any index other than 0 is not in the descriptor, so input carrying such an
                    // element fails here.
                    throw new UnknownFieldException(index);
                }
                reading = false;
            }
        }
        // endStructure runs only after all element reads, so the decoder can finish the object
        // before it is built.
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        // If images never appeared, seenFields stays 0 and the constructor throws.
        return new DebugMeta(seenFields, images);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        DebugMeta value = (DebugMeta) obj;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // images has no default, so it is always written.
        beginStructure.encodeSerializableElement(pluginGeneratedSerialDescriptor, 0, DebugMeta.childSerializers[0], value.images);
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        KSerializer[] kSerializerArr = DebugMeta.childSerializers;
        // Returns a new array, so writes to it leave DebugMeta.childSerializers unchanged.
        return new KSerializer[]{kSerializerArr[0]};
    }
}
