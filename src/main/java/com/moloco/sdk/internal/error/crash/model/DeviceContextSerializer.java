/*
 * Converts DeviceContext to and from a kotlinx.serialization structure of seven optional, nullable
 * elements. deserialize records the elements it sees in a mask whose bit n matches element index
 * n. It passes that mask to the DeviceContext mask constructor, which turns missing elements into
 * null. serialize skips a null field unless the encoder asks for defaults. The descriptor order,
 * the index switch, the encode order and childSerializers must all stay in step.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.UnknownFieldException;

public final class DeviceContextSerializer implements GeneratedSerializer {
    public static final DeviceContextSerializer INSTANCE = new DeviceContextSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The count 7 must equal the number of addElement calls that follow.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.DeviceContext", INSTANCE, 7);
        // true marks each element optional, so a missing element is accepted and later becomes
        // null rather than an error.
        pluginGeneratedSerialDescriptor.addElement("model", true);
        pluginGeneratedSerialDescriptor.addElement("family", true);
        pluginGeneratedSerialDescriptor.addElement("arch", true);
        pluginGeneratedSerialDescriptor.addElement("locale", true);
        // The serial names here differ from the field names, so input must use
        // screen_height_pixels and screen_width_pixels.
        pluginGeneratedSerialDescriptor.addElement("screen_height_pixels", true);
        pluginGeneratedSerialDescriptor.addElement("screen_width_pixels", true);
        pluginGeneratedSerialDescriptor.addElement("simulator", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        boolean decodeSequentially = beginStructure.decodeSequentially();
        // model starts as null here; the loop branch sets the other six to null itself before it
        // reads anything.
        String model = null;
        String locale;
        Boolean simulator;
        Integer screenWidthPixels;
        // bit mask of the elements present in the input
        int seenFields;
        Integer screenHeightPixels;
        String arch;
        String family;
        // Sequential decoding reads all seven elements in order, each as nullable, and then marks
        // every bit as present.
        if (decodeSequentially) {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            model = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, stringSerializer, null);
            family = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, stringSerializer, null);
            arch = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, stringSerializer, null);
            locale = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, stringSerializer, null);
            IntSerializer intSerializer = IntSerializer.INSTANCE;
            screenHeightPixels = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 4, intSerializer, null);
            screenWidthPixels = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 5, intSerializer, null);
            simulator = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 6, BooleanSerializer.INSTANCE, null);
            // 127 is 0x7F, the seven low bits, so the constructor keeps every decoded value, nulls
            // included.
            seenFields = 127;
        } else {
            boolean reading = true;
            // Every value starts as null, so an element missing from the input stays null; the
            // mask records which ones were actually read.
            seenFields = 0;
            simulator = null;
            family = null;
            arch = null;
            locale = null;
            screenHeightPixels = null;
            screenWidthPixels = null;
            while (reading) {
                int index = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
                switch (index) {
                    // -1 means end of structure; continue re-tests the reading flag, which now
                    // exits the loop.
                    case -1:
                        reading = false;
                        continue;
                    case 0:
                        // Each case passes the current value as the previous one and ORs in its
                        // own bit, so elements may come in any order. For example, locale then
                        // model gives seenFields 8 | 1 = 9.
                        model = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, StringSerializer.INSTANCE, model);
                        seenFields |= 1;
                        continue;
                    case 1:
                        family = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, StringSerializer.INSTANCE, family);
                        seenFields |= 2;
                        continue;
                    case 2:
                        arch = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, StringSerializer.INSTANCE, arch);
                        seenFields |= 4;
                        continue;
                    case 3:
                        locale = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, StringSerializer.INSTANCE, locale);
                        seenFields |= 8;
                        continue;
                    case 4:
                        screenHeightPixels = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 4, IntSerializer.INSTANCE, screenHeightPixels);
                        seenFields |= 0x10;
                        continue;
                    case 5:
                        screenWidthPixels = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 5, IntSerializer.INSTANCE, screenWidthPixels);
                        seenFields |= 0x20;
                        continue;
                    case 6:
                        simulator = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 6, BooleanSerializer.INSTANCE, simulator);
                        seenFields |= 0x40;
                        continue;
                    default:
                        // An index outside 0 to 6 is not declared by the descriptor and aborts
                        // decoding.
                        throw new UnknownFieldException(index);
                }
            }
        }
        // Runs after the loop, so the decoder closes the structure before the object is built.
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new DeviceContext(seenFields, model, family, arch, locale, screenHeightPixels, screenWidthPixels, simulator);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object obj) {
        DeviceContext value = (DeviceContext) obj;
        Boolean simulator = value.simulator;
        Integer screenWidthPixels = value.screenWidthPixels;
        Integer screenHeightPixels = value.screenHeightPixels;
        String locale = value.locale;
        String arch = value.arch;
        String family = value.family;
        String model = value.model;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // null defaults are only written when defaults are encoded
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 0) || model != null) {
            // When the encoder asks for defaults, this can write an explicit null. For example,
            // model null with defaults on still yields a model element holding null.
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, StringSerializer.INSTANCE, model);
        }
        // The same write-or-skip rule repeats for each element in index order 1 to 6.
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 1) || family != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, StringSerializer.INSTANCE, family);
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 2) || arch != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, StringSerializer.INSTANCE, arch);
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 3) || locale != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, StringSerializer.INSTANCE, locale);
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 4) || screenHeightPixels != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 4, IntSerializer.INSTANCE, screenHeightPixels);
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 5) || screenWidthPixels != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 5, IntSerializer.INSTANCE, screenWidthPixels);
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 6) || simulator != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 6, BooleanSerializer.INSTANCE, simulator);
        }
        // Closes the structure whether or not any element was written; an all-null DeviceContext
        // with defaults off produces an empty structure.
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Each element serializer is wrapped with getNullable, so the reported child serializers
        // accept null, matching the nullable decode and encode calls above.
        KSerializer<?> nullable = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer<?> nullable2 = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer<?> nullable3 = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer<?> nullable4 = BuiltinSerializersKt.getNullable(stringSerializer);
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        // The array order must follow the descriptor indices: four strings, then two ints, then
        // the boolean.
        return new KSerializer[]{nullable, nullable2, nullable3, nullable4, BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(BooleanSerializer.INSTANCE)};
    }
}
