package com.tapjoy.internal;

import java.util.Collections;
import java.util.List;

/**
 * The usage entries that AppUsageForegroundService collects for. Whoever asks for usage collection sets
 * them before starting the service; the scheduled tasks read them on the executor's thread.
 */
public final class UsageEntries {
    public static volatile List<UsageEntry> entries = Collections.emptyList();

    private UsageEntries() {
    }
}
