/*
 * Supplies a single string on demand: each invoke call passes one fixed literal to
 * StringDecoder.decode and returns its result.
 */
package io.bidmachine.analytics.internal.lookup;

import io.bidmachine.analytics.internal.text.StringDecoder;

import unnamed.BaseFunction;
import unnamed.ActionFunction;

final class DecodedStringSupplier06 extends BaseFunction implements ActionFunction {

    /**
     * Shared instance, usable because the class keeps no state.
     */
    public static final DecodedStringSupplier06 INSTANCE = new DecodedStringSupplier06();

    public DecodedStringSupplier06() {
        super(0);
    }

    @Override // unnamed.ActionFunction
    public final String invoke() {
        // Decode runs again on every call, since nothing is cached.
        return StringDecoder.decode("dG9TdHJpbmc=");
    }
}
