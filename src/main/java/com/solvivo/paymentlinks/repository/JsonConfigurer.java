/*
 * Configures a kotlinx JsonBuilder to encode default values, ignore unknown keys and parse
 * leniently.
 */
package com.solvivo.paymentlinks.repository;

import kotlinx.serialization.json.JsonBuilder;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class JsonConfigurer extends Lambda implements Function1 {
    public static final JsonConfigurer INSTANCE = new JsonConfigurer();

    public JsonConfigurer() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        ((JsonBuilder) o).setEncodeDefaults(true);
        ((JsonBuilder) o).setIgnoreUnknownKeys(true);
        ((JsonBuilder) o).setLenient(true);
        // Function1 must return a value, so Unit stands for "no result".
        return Unit.INSTANCE;
    }
}
