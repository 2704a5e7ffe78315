/*
 * Returns BrowserMode's serializer from the lazy descriptor, cast from its untyped value.
 */
package com.solvivo.paymentlinks.common;

import com.solvivo.paymentlinks.constants.BrowserMode;

import kotlinx.serialization.KSerializer;

/**
 * BrowserMode's companion: hands out its serializer.
 */
public final class BrowserModeCompanion {
    public final KSerializer<BrowserMode> serializer() {
        return (KSerializer<BrowserMode>) BrowserMode.descriptor.getValue();
    }
}
