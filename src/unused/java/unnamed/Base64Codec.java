/*
 * Encodes bytes as base64 text and decodes it back, using a 64-character alphabet and padding
 * handled by BaseCodec. encodeTo turns each full three-byte group into four alphabet characters
 * and hands a final one- or two-byte tail to encodeChunkTo. decodeTo strips padding, checks the
 * remaining length against the alphabet's validPadding table, then rebuilds up to three bytes from
 * each group of four characters.
 */
package unnamed;

import java.io.IOException;

public final class Base64Codec extends BaseCodec {

    @Override
    public final void encodeTo(StringBuilder builder, byte[] bytes, int length) throws IOException {
        int bytesLength = bytes.length;
        int index = 0;
        // length must lie between 0 and bytes.length. Only the first length bytes are encoded.
        Checks.checkPositionIndexes(0, length, bytesLength);
        // Encode each full group of three bytes as four characters.
        for (int remaining = length; remaining >= 3; remaining -= 3) {
            int first = bytes[index] & 0xff;
            // The three bytes form one 24-bit value, first byte highest. For example, 0x4D, 0x61,
            // 0x6E give 0x4D616E, which splits into the 6-bit indices 19, 22, 5 and 46.
            int chunk = (bytes[index + 1] & 0xff) << 8 | first << 16 | bytes[index + 2] & 0xff;
            char[] chars = alphabet.chars;
            builder.append(chars[chunk >>> 18]);
            builder.append(chars[chunk >>> 12 & 0x3f]);
            builder.append(chars[chunk >>> 6 & 0x3f]);
            builder.append(chars[chunk & 0x3f]);
            index += 3;
        }

        // One or two bytes remain when length is not a multiple of 3.
        if (index < length) {
            encodeChunkTo(index, length - index, builder, bytes);
        }
    }

    @Override
    public final int decodeTo(byte[] target, CharSequence input) throws InvalidEncodingException {
        CharSequence trimmed = stripPadding(input);
        int length = trimmed.length();
        EncodingAlphabet alphabet = this.alphabet;
        int charsPerChunk = alphabet.charsPerChunk;
        // The table is indexed by length modulo charsPerChunk. With 4 characters per chunk, a
        // stripped length of 6 is checked at index 2.
        if (!alphabet.validPadding[length % charsPerChunk]) {
            int invalidLength = trimmed.length();
            // The capacity is the digit count plus 21, the length of "Invalid input length ".
            StringBuilder message = new StringBuilder(String.valueOf(invalidLength).length() + 21);
            message.append("Invalid input length ");
            message.append(invalidLength);
            throw new InvalidEncodingException(message.toString());
        }

        int charIndex = 0;
        int byteIndex = 0;
        while (charIndex < trimmed.length()) {
            // Each group yields up to three bytes. For example, the indices 19, 22, 5 and 46
            // rebuild 0x4D616E, giving the bytes 0x4D, 0x61 and 0x6E.
            int chunk = alphabet.decode(trimmed.charAt(charIndex)) << 18
                    | alphabet.decode(trimmed.charAt(charIndex + 1)) << 12;
            target[byteIndex++] = (byte) (chunk >>> 16);
            // A final group of 2 characters yields 1 byte, and a final group of 3 characters
            // yields 2 bytes.
            if (charIndex + 2 < trimmed.length()) {
                chunk |= alphabet.decode(trimmed.charAt(charIndex + 2)) << 6;
                target[byteIndex++] = (byte) (chunk >>> 8 & 0xff);
                if (charIndex + 3 < trimmed.length()) {
                    chunk |= alphabet.decode(trimmed.charAt(charIndex + 3));
                    target[byteIndex++] = (byte) (chunk & 0xff);
                }
            }
            charIndex += 4;
        }

        // The count of bytes written. target must have room for all of them.
        return byteIndex;
    }

    @Override
    public final BaseCodec newInstance(EncodingAlphabet alphabet, Character paddingChar) {
        return new Base64Codec(alphabet, paddingChar);
    }

    public Base64Codec(String name, String alphabetChars) {
        // Uses '=' as the padding character.
        this(new EncodingAlphabet(name, alphabetChars.toCharArray()), '=');
    }

    public Base64Codec(EncodingAlphabet alphabet, Character paddingChar) {
        super(alphabet, paddingChar);
        boolean hasFullAlphabet;
        // Alphabets of any size other than 64 are rejected through Checks.checkArgument.
        if (alphabet.chars.length == 64) {
            hasFullAlphabet = true;
        } else {
            hasFullAlphabet = false;
        }

        Checks.checkArgument(hasFullAlphabet);
    }
}
