package com.solvivo.paymentlinks.repository;

import kotlinx.serialization.json.JsonBuilder;

import unnamed.BaseFunction;
import unnamed.EventSink;
import unnamed.Unit;

/**
 * Settings applied to the shared Json instance.
 */
public final class JsonConfigurer extends BaseFunction implements EventSink {
    public static final JsonConfigurer INSTANCE = new JsonConfigurer();

    public JsonConfigurer() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        ((JsonBuilder) o).setEncodeDefaults(true);
        ((JsonBuilder) o).setIgnoreUnknownKeys(true);
        ((JsonBuilder) o).setLenient(true);
        return Unit.INSTANCE;
    }
}
