/*
 * Encodes and decodes SentryThread as four elements in a fixed order: id, crashed, name and
 * stacktrace, the last two nullable and optional. The static block builds the shared INSTANCE and
 * the descriptor that every method reads. Decoding collects the values and a bit mask for
 * SentryThread's mask constructor, which checks that id and crashed arrived. Encoding drops a null
 * name or stacktrace unless the format asks for defaults.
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import unnamed.UnknownIndexHandler;

public final class SentryThreadSerializer implements GeneratedSerializer {

    public static final SentryThreadSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        // name and stacktrace are wrapped as nullable to match the nullable decode and encode
        // calls at indices 2 and 3.
        KSerializer nullable = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        KSerializer nullable1 = BuiltinSerializersKt.getNullable(StacktraceSerializer.INSTANCE);
        return new KSerializer[]{
                LongSerializer.INSTANCE,
                BooleanSerializer.INSTANCE,
                nullable,
                nullable1};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        // A null decoder throws NullPointerException before the structure is opened.
        decoder.getClass();
        PluginGeneratedSerialDescriptor descriptor = this.descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        // In sequential mode all four elements are read in order and the mask is 15, so every
        // value, including a decoded null, is kept as read.
        if (beginStructure.decodeSequentially()) {
            long id = beginStructure.decodeLongElement(descriptor, 0);
            boolean crashed = beginStructure.decodeBooleanElement(descriptor, 1);

            String name = (String) beginStructure.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, null);
            Stacktrace stacktrace = (Stacktrace) beginStructure.decodeNullableSerializableElement(descriptor, 3, StacktraceSerializer.INSTANCE, null);
            // This branch returns early, so it must end the structure itself rather than reach the
            // call after the loop.
            beginStructure.endStructure(descriptor);
            return new SentryThread(15, id, crashed, name, stacktrace);
        }
        // If id or crashed never arrives, its 0 or false placeholder is never used, because the
        // mask constructor throws when bit 1 or 2 is clear.
        String threadName = null;
        long threadId = 0;
        Stacktrace threadStacktrace = null;
        boolean threadCrashed = false;
        boolean reading = true;
        int i = 0;
        while (reading) {
            // Indices come in input order and -1 ends the loop; input with only id and crashed
            // ends with i = 3, leaving name and stacktrace null.
            int decodeElementIndex = beginStructure.decodeElementIndex(descriptor);

            if (decodeElementIndex != -1) {
                if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        if (decodeElementIndex != 2) {
                            if (decodeElementIndex == 3) {
                                // The current stacktrace is passed as previousValue, so a repeated
                                // element hands its earlier result to the decoder.
                                threadStacktrace = (Stacktrace) beginStructure.decodeNullableSerializableElement(descriptor, 3, StacktraceSerializer.INSTANCE, threadStacktrace);
                                i |= 8;
                            } else {
                                // Any index outside 0 to 3 goes to UnknownIndexHandler.handle, and
                                // no thread is built on this path.
                                UnknownIndexHandler.handle(decodeElementIndex);
                                return null;
                            }
                        } else {
                            threadName = (String) beginStructure.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, threadName);
                            i |= 4;
                        }
                    } else {
                        threadCrashed = beginStructure.decodeBooleanElement(descriptor, 1);
                        i |= 2;
                    }
                } else {
                    threadId = beginStructure.decodeLongElement(descriptor, 0);
                    i |= 1;
                }
            } else {
                reading = false;
            }
        }
        beginStructure.endStructure(descriptor);
        return new SentryThread(i, threadId, threadCrashed, threadName, threadStacktrace);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        SentryThread sentryThread = (SentryThread) obj;
        // A null encoder or thread throws NullPointerException from getClass before anything is
        // written.
        encoder.getClass();
        sentryThread.getClass();
        PluginGeneratedSerialDescriptor descriptor = this.descriptor;

        CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        long id = sentryThread.id;
        Stacktrace stacktrace = sentryThread.stacktrace;
        String name = sentryThread.name;

        beginStructure.encodeLongElement(descriptor, 0, id);
        beginStructure.encodeBooleanElement(descriptor, 1, sentryThread.crashed);
        // A null name or stacktrace is omitted unless the format encodes defaults, and on decoding
        // the mask constructor restores null for it.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 2) || name != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, name);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 3) || stacktrace != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 3, StacktraceSerializer.INSTANCE, stacktrace);
        }
        beginStructure.endStructure(descriptor);
    }

    static {
        SentryThreadSerializer sentryThreadSerializer = new SentryThreadSerializer();
        INSTANCE = sentryThreadSerializer;
        // The count 4 must equal the addElement calls below; true marks name and stacktrace as
        // optional, matching the required mask 3.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.moloco.sdk.internal.error.crash.model.SentryThread", sentryThreadSerializer, 4);
        serialDescriptor.addElement("id", false);
        serialDescriptor.addElement("crashed", false);
        serialDescriptor.addElement("name", true);
        serialDescriptor.addElement("stacktrace", true);

        descriptor = serialDescriptor;
    }
}
