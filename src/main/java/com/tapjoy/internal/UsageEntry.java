package com.tapjoy.internal;

/** An app whose usage is collected, and how often. */
public final class UsageEntry {
    public final String packageName;
    /** Seconds between collections; null means the default, 900. */
    public final Integer interval;

    public UsageEntry(String packageName, Integer interval) {
        this.packageName = packageName;
        this.interval = interval;
    }
}
