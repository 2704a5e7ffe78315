package com.quarilin.ads.quality.base.model;

import org.jetbrains.annotations.NotNull;

/**
 * Each action carries a lowercase string form, read back through getValue.
 */
public enum AdQualityVerificationIncidentAction {

    BLOCK("block"),

    REPORT("report"),

    EXECUTE("execute"),;

    @NotNull
    private final String value;

    private AdQualityVerificationIncidentAction(String str) {
        this.value = str;
    }
    public final String getValue() {
        return this.value;
    }
}
