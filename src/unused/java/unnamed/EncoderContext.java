/*
 * Encoder context that accepts exactly one value, a string or a boolean. It writes the value
 * through the writer using the current value field info and flag, and any second add throws
 * EncodingException.
 */
package unnamed;

import java.io.IOException;

public final class EncoderContext implements EncoderValueContext {
    public FieldInfo value;
    public final ValueWriter writer;
    public boolean hasValue = false;
    public boolean flag = false;

    public EncoderContext(ValueWriter writer) {
        this.writer = writer;
    }

    @Override // unnamed.EncoderValueContext
    public final EncoderValueContext addString(String str) throws IOException {
        // hasValue is set before writing, so a write that throws IOException still uses up the
        // context.
        if (!this.hasValue) {
            this.hasValue = true;
            this.writer.writeString(this.value, str, this.flag);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override // unnamed.EncoderValueContext
    public final EncoderValueContext addBoolean(boolean z) throws IOException {
        if (!this.hasValue) {
            this.hasValue = true;
            // A boolean is written as the int 1 or 0.
            this.writer.writeInt(this.value, z ? 1 : 0, this.flag);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
}
