package com.quarilin.ads.quality.base.model;

/**
 * Only two verification modes exist, and neither has a string form.
 */
public enum AdQualityVerificationMode {

    /**
     * Fast mode verification.
     */
    FAST_VERIFICATION,

    /**
     * Long mode verification.
     */
    LONG_VERIFICATION,;
}
