package com.solvivo.paymentlinks.checkout;

/**
 * Ends a toString: appends the last value and the closing character.
 */
public final class ToStringHelper {
    public static String appendValue(StringBuilder sb, String value, char closing) {
        sb.append(value);
        sb.append(closing);
        return sb.toString();
    }

    public static String appendClosing(StringBuilder sb, String value, char closing) {
        return appendValue(sb, value, closing);
    }
}
