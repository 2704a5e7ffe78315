package com.quarilin.ads.quality.base.model;

import org.jetbrains.annotations.NotNull;

/**
 * Each type holds a lowercase string form that this enum never exposes.
 */
public enum AdQualityVerificationIncidentType {

    TIME_LIMIT("time_limit"),

    CLICKS_THRESHOLD("clicks_threshold"),

    INCIDENT_REPORT("incident_report"),;

    @NotNull
    private final String value;

    private AdQualityVerificationIncidentType(String str) {
        this.value = str;
    }
}
