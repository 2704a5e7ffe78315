/*
 * Builds BrowserMode's serializer on first use of the lazy descriptor: a plain enum serializer
 * named by the class's full name, covering each constant by its name.
 */
package com.solvivo.paymentlinks.common;

import com.solvivo.paymentlinks.constants.BrowserMode;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

/**
 * Makes BrowserMode's serializer, by constant name, for the lazy BrowserMode.descriptor.
 */
public final class BrowserModeSerializerFactory implements Function0 {
    public static final BrowserModeSerializerFactory INSTANCE = new BrowserModeSerializerFactory();

    @Override
    public final Object invoke() {
        return EnumsKt.createSimpleEnumSerializer("com.solvivo.paymentlinks.constants.BrowserMode", BrowserMode.values());
    }
}
