/*
 * Supplies a single string on demand: each invoke call passes one fixed literal to
 * StringDecoder.decode and returns its result.
 */
package io.bidmachine.analytics.internal.lookup;

import io.bidmachine.analytics.internal.text.StringDecoder;

import unnamed.BaseFunction;
import unnamed.ActionFunction;

final class DecodedStringSupplier02 extends BaseFunction implements ActionFunction {

    /**
     * Shared instance, usable because the class keeps no state.
     */
    public static final DecodedStringSupplier02 INSTANCE = new DecodedStringSupplier02();

    public DecodedStringSupplier02() {
        super(0);
    }

    @Override // unnamed.ActionFunction
    public final String invoke() {
        // The result is not cached; this literal also appears in DecodedStringSupplier04.
        return StringDecoder.decode("cmVtb3ZlSW1wcmVzc2lvbkRhdGFMaXN0ZW5lcg==");
    }
}
