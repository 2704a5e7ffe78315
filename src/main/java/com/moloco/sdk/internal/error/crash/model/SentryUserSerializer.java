/*
 * Converts SentryUser to and from a structure with one optional string element, ip_address.
 * deserialize records in a one-bit mask whether ip_address appeared. When it did not, the
 * SentryUser mask constructor supplies "{{auto}}". serialize leaves the element out when it equals
 * that default, unless the encoder asks for defaults, so a round trip with defaults off restores
 * the same value.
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

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;

public final class SentryUserSerializer implements GeneratedSerializer {
    public static final SentryUserSerializer INSTANCE = new SentryUserSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.SentryUser", INSTANCE, 1);
        // true marks ip_address optional, so input without it is valid.
        pluginGeneratedSerialDescriptor.addElement("ip_address", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        boolean decodeSequentially = beginStructure.decodeSequentially();
        // bit mask of the elements present in the input
        int seenFields = 1;
        String ipAddress;
        if (decodeSequentially) {
            // The value is read as a non-null string, matching the plain StringSerializer in
            // childSerializers.
            ipAddress = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
        } else {
            // ipAddress starts as null but is kept only when bit 1 is set; otherwise the
            // constructor substitutes the default.
            ipAddress = null;
            boolean reading = true;
            seenFields = 0;
            while (reading) {
                int index = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
                if (index != -1) {
                    if (index == 0) {
                        ipAddress = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                        seenFields = 1;
                        continue;
                    }
                    // Any index other than 0 is not in the descriptor and aborts decoding.
                    throw new UnknownFieldException(index);
                }
                reading = false;
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new SentryUser(seenFields, ipAddress);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        SentryUser value = (SentryUser) obj;
        String ipAddress = value.ipAddress;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // the "{{auto}}" default is only written when defaults are encoded
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 0) || !Intrinsics.areEqual(ipAddress, "{{auto}}")) {
            // For example, ipAddress "{{auto}}" with defaults off writes nothing and decodes back
            // to "{{auto}}". Any other string is always written.
            beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, ipAddress);
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // A plain, non-nullable StringSerializer, matching the string reads and writes above.
        return new KSerializer[]{StringSerializer.INSTANCE};
    }
}
