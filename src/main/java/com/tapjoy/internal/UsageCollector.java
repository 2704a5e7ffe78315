package com.tapjoy.internal;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Collects, for each entry, its app's time in the foreground from Android's usage stats of the entry's
 * last interval (they need the usage access that the user grants), and logs it under "AppUsage".
 */
public final class UsageCollector {
    public final List<UsageEntry> entries;

    public UsageCollector(List entries) {
        this.entries = entries;
    }

    public final void collect(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long end = System.currentTimeMillis();
        for (UsageEntry entry : entries) {
            int seconds = entry.interval != null && entry.interval > 0 ? entry.interval : 900;
            Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(end - seconds * 1000L, end);
            UsageStats usage = stats.get(entry.packageName);
            long foreground = usage != null ? usage.getTotalTimeInForeground() : 0;
            Log.i("AppUsage", entry.packageName + ": " + foreground
                    + " ms in the foreground in the usage stats of the last " + seconds + " s");
        }
    }
}
