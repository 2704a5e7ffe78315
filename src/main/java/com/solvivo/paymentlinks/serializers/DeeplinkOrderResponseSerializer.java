/*
 * Reads and writes DeeplinkOrderResponse as two elements: status, a string at index 0, and
 * orderResponseModel at index 1, handled by OrderResponseModel's own serializer. serialize writes
 * both in index order inside one structure. deserialize collects them in either order, tracks
 * which were seen in a bit mask, and passes that mask with the values to the DeeplinkOrderResponse
 * constructor. Both directions share the descriptor built once in the static block.
 */
package com.solvivo.paymentlinks.serializers;

import com.solvivo.paymentlinks.models.OrderResponseModel;
import com.solvivo.paymentlinks.plugins.DeeplinkOrderResponse;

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

public final class DeeplinkOrderResponseSerializer implements GeneratedSerializer {
    public static final DeeplinkOrderResponseSerializer INSTANCE = new DeeplinkOrderResponseSerializer();
    /**
     * Assigned in the static block, after INSTANCE, because the descriptor takes INSTANCE as its
     * serializer.
     */
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.plugins.DeeplinkOrderResponse", INSTANCE, 2);
        // false here and on the next element marks each as required, with no default value.
        pluginGeneratedSerialDescriptor.addElement("status", false);
        pluginGeneratedSerialDescriptor.addElement("orderResponseModel", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // The order matches the descriptor indices: the string serializer for status, then the
        // model's serializer for the nested object.
        return new KSerializer[]{StringSerializer.INSTANCE, OrderResponseModel.Companion.serializer()};
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        String status = null;
        OrderResponseModel orderResponseModel;
        int seenMask;
        // Sequential formats deliver index 0 and then 1, so both are read directly and the mask is
        // set to 3.
        if (beginStructure.decodeSequentially()) {
            status = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
            orderResponseModel = beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 1, OrderResponseModel.Companion.serializer(), null);
            seenMask = 3;
        } else {
            orderResponseModel = null;
            boolean reading = true;
            seenMask = 0;
            while (reading) {
                // Otherwise indices arrive in any order until DECODE_DONE; an input holding only
                // status ends with mask 1.
                int decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
                if (decodeElementIndex == CompositeDecoder.DECODE_DONE) {
                    reading = false;
                } else if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        // Any index other than 0 or 1 throws UnknownFieldException.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                    // The model decoded so far is passed as this element's previous value; it is
                    // null on the first occurrence.
                    orderResponseModel = beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 1, OrderResponseModel.Companion.serializer(), orderResponseModel);
                    seenMask |= 2;
                } else {
                    status = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                    seenMask |= 1;
                }
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        // The mask tells the constructor which fields were present; any missing one arrives as
        // null.
        return new DeeplinkOrderResponse(seenMask, status, orderResponseModel);
    }

    @Override // kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        DeeplinkOrderResponse deeplinkOrderResponse = (DeeplinkOrderResponse) obj;
        encoder.getClass();
        deeplinkOrderResponse.getClass();
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, deeplinkOrderResponse.status);
        // The nested model goes through the same serializer that reads it, so both directions stay
        // symmetric.
        beginStructure.encodeSerializableElement(pluginGeneratedSerialDescriptor, 1, OrderResponseModel.Companion.serializer(), deeplinkOrderResponse.orderResponseModel);
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
