package com.quarilin.ads.quality.base.model.configuration;

/**
 * Ad formats that a quality verifier configuration can target.
 */
public enum AdQualityVerifierAdType {

    BANNER,

    /**
     * Interstitial ad type
     */
    INTERSTITIAL,

    /**
     * Rewarded ad type
     */
    REWARDED,

    /**
     * Native ad type
     */
    NATIVE,;
}
