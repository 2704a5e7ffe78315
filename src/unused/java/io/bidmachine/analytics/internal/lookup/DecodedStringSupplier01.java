/*
 * Supplies a single string on demand: each invoke call passes one fixed literal to
 * StringDecoder.decode and returns its result.
 */
package io.bidmachine.analytics.internal.lookup;

import io.bidmachine.analytics.internal.text.StringDecoder;

import unnamed.BaseFunction;
import unnamed.ActionFunction;

final class DecodedStringSupplier01 extends BaseFunction implements ActionFunction {

    /**
     * Shared instance, usable because the class keeps no state.
     */
    public static final DecodedStringSupplier01 INSTANCE = new DecodedStringSupplier01();

    public DecodedStringSupplier01() {
        super(0);
    }

    @Override // unnamed.ActionFunction
    public final String invoke() {
        // The result is not cached; this literal also appears in DecodedStringSupplier03.
        return StringDecoder.decode("YWRkSW1wcmVzc2lvbkRhdGFMaXN0ZW5lcg==");
    }
}
