/*
 * Reads and writes CrashLog as a two-field structure: crashTraceId at index 0 and message at index
 * 1, both plain strings. serialize writes the fields in index order between beginStructure and
 * endStructure. deserialize reads them back and hands a bit mask of the fields it saw to the
 * CrashLog constructor, which rejects a record missing either one. The shared descriptor, built
 * once in the static block, gives both directions the field names and indices.
 */
package com.solvivo.paymentlinks.analytics;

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

public final class CrashLogSerializer implements GeneratedSerializer {
    public static final CrashLogSerializer INSTANCE = new CrashLogSerializer();
    /**
     * Assigned in the static block after INSTANCE exists, because the descriptor is given INSTANCE
     * as its serializer.
     */
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The serial name is this string, not this class's own name, and it is what both
        // directions record; the 2 is the element count.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.utils.CrashHandler.CrashLog", INSTANCE, 2);
        // false marks the element as not optional, so it has no default value.
        pluginGeneratedSerialDescriptor.addElement("crashTraceId", false);
        pluginGeneratedSerialDescriptor.addElement("message", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        String crashTraceId;
        String message;
        int seenMask;
        decoder.getClass();
        PluginGeneratedSerialDescriptor descriptor2 = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(descriptor2);
        // When the format promises elements in index order, both are read straight through and the
        // mask is set to 3 without checking.
        if (compositeDecoderBeginStructure.decodeSequentially()) {
            crashTraceId = compositeDecoderBeginStructure.decodeStringElement(descriptor2, 0);
            message = compositeDecoderBeginStructure.decodeStringElement(descriptor2, 1);
            seenMask = 3;
        } else {
            String decodedTraceId = null;
            String decodedMessage = null;
            boolean reading = true;
            int mask = 0;
            while (reading) {
                // Otherwise elements may come in any order, and each read sets its bit; for
                // example, message and then crashTraceId yields mask 2 and then 3.
                int iDecodeElementIndex = compositeDecoderBeginStructure.decodeElementIndex(descriptor2);
                if (iDecodeElementIndex == CompositeDecoder.DECODE_DONE) {
                    reading = false;
                } else if (iDecodeElementIndex == 0) {
                    decodedTraceId = compositeDecoderBeginStructure.decodeStringElement(descriptor2, 0);
                    mask |= 1;
                } else {
                    if (iDecodeElementIndex != 1) {
                        // Indices other than 0 and 1 throw UnknownFieldException.
                        throw new UnknownFieldException(iDecodeElementIndex);
                    }
                    decodedMessage = compositeDecoderBeginStructure.decodeStringElement(descriptor2, 1);
                    mask |= 2;
                }
            }
            // A field never seen stays null here; the CrashLog constructor throws before such a
            // null is stored.
            crashTraceId = decodedTraceId;
            message = decodedMessage;
            seenMask = mask;
        }
        // endStructure follows the last read so the decoder can finish the structure before the
        // object is built.
        compositeDecoderBeginStructure.endStructure(descriptor2);
        return new CrashLog(seenMask, crashTraceId, message);
    }

    @Override // kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        CrashLog crashLog = (CrashLog) obj;
        encoder.getClass();
        crashLog.getClass();
        PluginGeneratedSerialDescriptor descriptor2 = descriptor;
        CompositeEncoder compositeEncoderBeginStructure = encoder.beginStructure(descriptor2);
        compositeEncoderBeginStructure.encodeStringElement(descriptor2, 0, crashLog.crashTraceId);
        compositeEncoderBeginStructure.encodeStringElement(descriptor2, 1, crashLog.message);
        compositeEncoderBeginStructure.endStructure(descriptor2);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
