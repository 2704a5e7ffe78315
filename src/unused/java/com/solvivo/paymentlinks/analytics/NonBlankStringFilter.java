/*
 * Predicate over strings: it returns Boolean.TRUE when StringSearch.isBlank reports the string as
 * non-blank and FALSE otherwise; a null input throws NullPointerException from getClass().
 */
package com.solvivo.paymentlinks.analytics;

import unnamed.BaseFunction;
import unnamed.Function1;
import unnamed.StringSearch;

public final class NonBlankStringFilter extends BaseFunction implements Function1 {
    public static final NonBlankStringFilter INSTANCE = new NonBlankStringFilter();

    public NonBlankStringFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        str.getClass();
        return Boolean.valueOf(!StringSearch.isBlank(str));
    }
}
