package com.solvivo.paymentlinks.config;

import java.util.Arrays;
import java.util.List;

/**
 * The environments a ConfigModel may name; PaymentLinksRepoImpl picks the boot host by them.
 */
public enum EnvironmentEntry {
    STAGING("staging"),
    SANDBOX("sandbox"),
    PRODUCTION("production");

    public static final List<EnvironmentEntry> entries = Arrays.asList(values());
    public final String environment;

    EnvironmentEntry(String environment) {
        this.environment = environment;
    }
}
