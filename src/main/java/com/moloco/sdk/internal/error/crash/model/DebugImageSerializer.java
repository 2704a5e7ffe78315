/*
 * Converts DebugImage to and from any kotlinx.serialization format through a two-element
 * descriptor, type then uuid, both plain strings. The static block builds the shared INSTANCE and
 * the descriptor, and every method reads that same descriptor. Element indices 0 and 1 must
 * therefore stay in step across childSerializers, deserialize and serialize. Decoding records
 * which elements arrived in a bit mask, which is handed to DebugImage's constructor along with the
 * values.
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
import kotlin.jvm.internal.Intrinsics;

public final class DebugImageSerializer implements GeneratedSerializer {

    public static final DebugImageSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        // Array position is the element index: slot 0 serializes type and slot 1 serializes uuid.
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        return new KSerializer[]{
                stringSerializer,
                stringSerializer};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        int seenFields;
        String type;
        String uuid;

        // Calling getClass on a null decoder throws NullPointerException before any input is read.
        decoder.getClass();
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        // When the format promises every element in declaration order, both strings are read
        // directly and the mask is set to 3, both bits on, without consulting indices.
        if (beginStructure.decodeSequentially()) {
            type = beginStructure.decodeStringElement(descriptor, 0);
            uuid = beginStructure.decodeStringElement(descriptor, 1);
            seenFields = 3;
        } else {
            String decodedUuid = null;
            String decodedType = null;
            // Bit value 1 marks type and 2 marks uuid, so input holding only uuid ends with
            // seenFields 2 and type still null.
            seenFields = 0;
            boolean reading = true;
            while (reading) {
                // A result of -1 ends the structure; a repeated index just overwrites the earlier
                // string.
                int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);

                if (decodeElementIndex != -1) {
                    if (decodeElementIndex != 0) {
                        if (decodeElementIndex == 1) {
                            decodedUuid = beginStructure.decodeStringElement(descriptor, 1);
                            seenFields |= 2;
                        } else {
                            // Any index other than 0 or 1 is outside this descriptor, and no
                            // DebugImage is built for it.
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                    } else {
                        decodedType = beginStructure.decodeStringElement(descriptor, 0);
                        seenFields |= 1;
                    }
                } else {
                    reading = false;
                }
            }
            type = decodedType;
            uuid = decodedUuid;
        }
        // endStructure runs only after all reads, so the format can consume the close of the
        // object.
        beginStructure.endStructure(descriptor);
        return new DebugImage(seenFields, type, uuid);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        DebugImage debugImage = (DebugImage) obj;
        encoder.getClass();
        debugImage.getClass();

        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        String type = debugImage.type;
        String uuid = debugImage.uuid;
        // type is skipped when Intrinsics.areEqual matches it against "proguard", unless the format asks for
        // defaults. uuid is always written.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 0) || !Intrinsics.areEqual(type, "proguard")) {
            beginStructure.encodeStringElement(descriptor, 0, type);
        }
        beginStructure.encodeStringElement(descriptor, 1, uuid);
        beginStructure.endStructure(descriptor);
    }

    static {
        DebugImageSerializer debugImageSerializer = new DebugImageSerializer();
        INSTANCE = debugImageSerializer;
        // The count 2 must equal the addElement calls below, whose boolean marks an element as
        // optional, so type may be absent and uuid may not.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.DebugImage", debugImageSerializer, 2);
        serialDescriptor.addElement("type", true);
        serialDescriptor.addElement("uuid", false);

        descriptor = serialDescriptor;
    }
}
