package com.solvivo.paymentlinks.common;

/**
 * Hash step shared by the network types' hashCode methods.
 */
public final class HashCombiner {
    /**
     * Adds the string's hash to hash, then multiplies by factor.
     */
    public static int combineHash(String str, int hash, int factor) {
        return (str.hashCode() + hash) * factor;
    }
}
