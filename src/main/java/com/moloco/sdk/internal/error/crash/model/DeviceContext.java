/*
 * Carries seven device details that may each be null. The mask constructor sets every field whose
 * bit is clear to null, so an element missing from the input and an explicit null end up the same.
 * The plain constructor stores its arguments as given.
 */
package com.moloco.sdk.internal.error.crash.model;

import kotlinx.serialization.Serializable;

import org.jetbrains.annotations.NotNull;

@Serializable
public final class DeviceContext {
    @NotNull
    public static final DeviceContextCompanion Companion = new DeviceContextCompanion();
    public final String model;
    public final String family;
    public final String arch;
    public final String locale;
    public final Integer screenHeightPixels;
    public final Integer screenWidthPixels;
    public final Boolean simulator;

    /**
     * Bits follow element index: 1 model, 2 family, 4 arch, 8 locale, 0x10 height, 0x20 width,
     * 0x40 simulator. For example, seenFields 0x11 keeps model and screenHeightPixels and sets the
     * rest to null.
     */
    public DeviceContext(int seenFields, String model, String family, String arch, String locale, Integer screenHeightPixels, Integer screenWidthPixels, Boolean simulator) {
        if ((seenFields & 1) == 0) {
            this.model = null;
        } else {
            this.model = model;
        }
        if ((seenFields & 2) == 0) {
            this.family = null;
        } else {
            this.family = family;
        }
        if ((seenFields & 4) == 0) {
            this.arch = null;
        } else {
            this.arch = arch;
        }
        if ((seenFields & 8) == 0) {
            this.locale = null;
        } else {
            this.locale = locale;
        }
        if ((seenFields & 0x10) == 0) {
            this.screenHeightPixels = null;
        } else {
            this.screenHeightPixels = screenHeightPixels;
        }
        if ((seenFields & 0x20) == 0) {
            this.screenWidthPixels = null;
        } else {
            this.screenWidthPixels = screenWidthPixels;
        }
        // Every field is final, so each path assigns it exactly once; here the absent case returns
        // early instead of using an else.
        if ((seenFields & 0x40) == 0) {
            this.simulator = null;
            return;
        }
        this.simulator = simulator;
    }

    /**
     * There is no mask: every argument is stored as given, nulls included.
     */
    public DeviceContext(String model, String family, String arch, String locale, Integer screenHeightPixels, Integer screenWidthPixels, Boolean simulator) {
        this.model = model;
        this.family = family;
        this.arch = arch;
        this.locale = locale;
        this.screenHeightPixels = screenHeightPixels;
        this.screenWidthPixels = screenWidthPixels;
        this.simulator = simulator;
    }
}
