/*
 * Supplies a single string on demand: each invoke call passes one fixed literal to
 * StringDecoder.decode and returns its result.
 */
package io.bidmachine.analytics.internal.lookup;

import io.bidmachine.analytics.internal.text.StringDecoder;

import unnamed.BaseFunction;
import unnamed.ActionFunction;

final class DecodedStringSupplier09 extends BaseFunction implements ActionFunction {

    /**
     * Shared instance, usable because the class keeps no state.
     */
    public static final DecodedStringSupplier09 INSTANCE = new DecodedStringSupplier09();

    public DecodedStringSupplier09() {
        super(0);
    }

    @Override // unnamed.ActionFunction
    public final String invoke() {
        // Decode runs again on every call.
        return StringDecoder.decode("Q1BN");
    }
}
