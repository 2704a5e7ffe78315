package com.tapjoy.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import unnamed.CallbackDispatcher;
import unnamed.UsageTask;

@ServiceMarker
public final class AppUsageForegroundService extends Service {
    /**
     * Volatile, so other threads see whether the service is between onCreate and onDestroy.
     */
    public static volatile boolean running;
    public final UsageScheduler scheduler = new UsageScheduler();

    /**
     * Reads a manifest meta-data value. A non-empty string wins; otherwise a nonzero int is used
     * as a string resource id. Any failure, or neither value, yields null.
     */
    public static String getMetaString(AppUsageForegroundService service, String key) {
        try {
            PackageManager pm = service.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                service.getPackageName(),
                PackageManager.GET_META_DATA
            );
            Bundle meta = appInfo.metaData;
            String value = meta != null ? meta.getString(key) : null;
            if (value != null && value.length() != 0) {
                return value;
            }
            int resId = meta != null ? meta.getInt(key, 0) : 0;
            return resId != 0 ? service.getString(resId) : null;
        } catch (Throwable unused) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        String name = getMetaString(this, "com.tapjoy.NOTIFICATION_CHANNEL_NAME");
        if (name == null) name = "App Usage";
        // The channel must exist before the notification below is posted to it.
        NotificationChannel channel = new NotificationChannel("tapjoy_app_usage", name, NotificationManager.IMPORTANCE_DEFAULT);
        Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
        // getClass() throws NullPointerException here if the service is unavailable, instead of
        // failing later.
        systemService.getClass();
        ((NotificationManager) systemService).createNotificationChannel(channel);
        int smallIcon = -1;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                getPackageName(),
                PackageManager.GET_META_DATA
            );
            Bundle meta = appInfo.metaData;
            int metaIcon = meta != null ? meta.getInt("com.tapjoy.NOTIFICATION_ICON", 0) : 0;
            // Icon order is the meta-data icon, then the app icon, else -1. The -1 also remains if
            // the lookup throws.
            smallIcon = metaIcon != 0 ? metaIcon : (appInfo.icon != 0 ? appInfo.icon : -1);
        } catch (Throwable unused) {
        }
        String title = getMetaString(this, "com.tapjoy.NOTIFICATION_TITLE");
        if (title == null) title = "App Usage";
        String text = getMetaString(this, "com.tapjoy.NOTIFICATION_TEXT");
        if (text == null) text = "Collecting usage data in background";

        Notification.Builder builder = new Notification.Builder(this, "tapjoy_app_usage");
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(smallIcon);
        Notification notification = builder.build();
        // Id 101 identifies this notification while the service runs in the foreground.
        startForeground(101, notification);
    }

    @Override
    public void onDestroy() {
        // Cancels every task and stops the executor, so no collection runs after destroy.
        running = false;
        for (ScheduledFuture future : scheduler.futures.values()) {
            future.cancel(true);
        }
        scheduler.futures.clear();
        scheduler.names.clear();
        scheduler.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets the default handling and schedules nothing.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        // Group entries by interval in seconds; entries without one use 900
        Map<Integer, List<UsageEntry>> groups = new LinkedHashMap<>();
        for (UsageEntry usageEntry : UsageEntries.entries) {
            Integer key = usageEntry.interval != null ? usageEntry.interval : 900;
            List<UsageEntry> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(usageEntry);
        }
        // Each pass cancels tasks whose key is not a current interval, then schedules this group.
        // The pruning depends only on the group keys, so every pass removes the same set.
        for (Map.Entry<Integer, List<UsageEntry>> entry : groups.entrySet()) {
            int interval = entry.getKey();
            Iterable keys = groups.keySet();
            ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
            for (Object k : keys) names.add(String.valueOf(((Number) k).intValue()));
            Set active = CollectionsKt.toSet(names);
            Set existingKeys = scheduler.futures.keySet();
            ArrayList toRemove = new ArrayList();
            for (Object k : existingKeys) {
                if (!active.contains(k)) toRemove.add(k);
            }
            Iterator it = toRemove.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                ScheduledFuture future = scheduler.futures.get(key);
                if (future != null) future.cancel(true);
                scheduler.futures.remove(key);
                scheduler.names.remove(key);
            }
            // Nonpositive intervals run every 900 s, but the key keeps the original value. For
            // example, 0 is scheduled every 900 s under key "0".
            this.scheduleUsage(interval > 0 ? interval : 900, String.valueOf(interval));
        }
        // START_STICKY: the system may restart the service with a null intent.
        return START_STICKY;
    }

    /**
     * Selects entries whose interval, or 900 when unset, equals the given one. This matches the
     * grouping in onStartCommand.
     */
    public static final List entriesForInterval(int interval) {
        ArrayList matching = new ArrayList<>();
        for (UsageEntry item : UsageEntries.entries) {
            Integer entryInterval = item.interval;
            if ((entryInterval != null ? entryInterval.intValue() : 900) == interval) {
                matching.add(item);
            }
        }
        return matching;
    }

    /**
     * An empty list skips collection. Unit.INSTANCE is returned either way.
     */
    public static final Unit collectUsage(AppUsageForegroundService service, List entries) {
        if (!entries.isEmpty()) {
            UsageCollector collector = new UsageCollector(entries);
            collector.collect(service.getApplicationContext());
        }
        return Unit.INSTANCE;
    }

    /**
     * The interval is in seconds, and the scheduler gets milliseconds. For example, 900 becomes
     * 900000.
     */
    public final void scheduleUsage(int intervalSeconds, String key) {
        // The task looks up the group by its key, so a nonpositive group collects its own entries.
        UsageTask task = new UsageTask(Integer.parseInt(key), 0);
        CallbackDispatcher listener = new CallbackDispatcher(this, 5);
        scheduler.schedule(key, intervalSeconds * 1000L, task, listener);
    }
}
