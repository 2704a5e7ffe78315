/*
 * Drives the usage-collection foreground service under Robolectric from text commands, printing
 * what each command changed. The service's scheduler keeps one future per group in a map keyed by
 * interval text. On "start", a copy of that map taken before the command is compared with the map
 * after it. That comparison reports each group as cancelled (gone), kept (same future object) or
 * newly scheduled. "run" and "stop" read controller, so they need an earlier "start".
 */
package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.tapjoy.internal.AppUsageForegroundService;
import com.tapjoy.internal.UsageEntries;
import com.tapjoy.internal.UsageEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/**
 * AppUsageForegroundService, started and stopped the way Android does it (Robolectric's ServiceController):
 * "used package seconds" (Android's usage stats), "start package[:interval] ...", "run interval" (that group's
 * scheduled run happens now), "stop".
 */
class UsageCalls implements Example.Calls {
    /**
     * Created by the first start and reused by later ones, so repeated starts reach the same
     * service; stop clears it.
     */
    private ServiceController<AppUsageForegroundService> controller;
    /**
     * How many AppUsage log items have already been printed; run prints only the ones after this
     * count.
     */
    private int collections;

    @Override
    public void call(String method, String args) {
        Context context = RuntimeEnvironment.getApplication();
        // Empty args give no words rather than one empty string, so "start" with nothing after it
        // sets an empty entry list.
        String[] words = args.isEmpty() ? new String[0] : args.split("\\s+");
        if (method.equals("used")) {
            // Seconds become milliseconds, and the stats window ends now: "used pkg 30" gives
            // first timestamp now−30000 and 30000 ms in the foreground.
            long now = System.currentTimeMillis(), millis = Long.parseLong(words[1]) * 1000;
            shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    UsageStatsBuilder.newBuilder().setPackageName(words[0]).setFirstTimeStamp(now - millis)
                            .setLastTimeStamp(now).setTotalTimeInForeground(millis).build());
            System.out.println("  Android's usage stats: " + words[0] + " in the foreground for " + words[1] + " s");
        } else if (method.equals("start")) {
            List<UsageEntry> entries = new ArrayList<>();
            for (String word : words) {
                String[] parts = word.split(":");
                // A word without a colon gets a null interval: "a:60 b" gives entries (a, 60) and
                // (b, null).
                entries.add(new UsageEntry(parts[0], parts.length > 1 ? Integer.valueOf(parts[1]) : null));
            }
            // Replaces the static list wholesale; entries from earlier starts are not merged in.
            UsageEntries.entries = entries;
            if (controller == null) {
                // Only the first start builds and creates the service; the notification is read
                // right after create, so it must already be shown by then.
                controller = Robolectric.buildService(AppUsageForegroundService.class, new Intent()).create();
                ShadowService service = shadowOf(controller.get());
                Notification shown = service.getLastForegroundNotification();
                System.out.println("  foreground notification " + service.getLastForegroundNotificationId()
                        + " on channel " + shown.getChannelId() + " (" + context.getSystemService(
                                NotificationManager.class).getNotificationChannel(shown.getChannelId()).getName()
                        + "): title \"" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "\", text \""
                        + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", small icon "
                        + context.getResources().getResourceName(shown.getSmallIcon().getResId()));
            }
            // A copy, so the map as it was can be compared with the map after the command.
            Map<String, ScheduledFuture> before = new LinkedHashMap<>(controller.get().scheduler.futures);
            // Each start sends flags 0 and start id 1.
            controller.startCommand(0, 1);
            Map<String, ScheduledFuture> groups = controller.get().scheduler.futures;
            // A key missing after the command is a group this start dropped; its old future is
            // checked for cancellation.
            for (String key : before.keySet()) {
                if (!groups.containsKey(key)) {
                    System.out.println("  group " + key + ": cancelled: " + before.get(key).isCancelled());
                }
            }
            for (Map.Entry<String, ScheduledFuture> group : groups.entrySet()) {
                List<String> names = new ArrayList<>();
                // Keys are integer text, parsed back to ask the service which entries share that
                // interval.
                for (Object entry : AppUsageForegroundService.entriesForInterval(Integer.parseInt(group.getKey()))) {
                    names.add(((UsageEntry) entry).packageName);
                }
                // Remaining delay rounded to whole seconds, e.g. 59600 ms prints 60.
                long firstRun = Math.round(group.getValue().getDelay(TimeUnit.MILLISECONDS) / 1000.0);
                // Identity comparison: the same future object means the group was left as it was;
                // a new or replaced future counts as scheduled.
                System.out.println("  group " + group.getKey() + ": " + (before.get(group.getKey()) == group.getValue()
                        ? "kept" : "scheduled, first run in " + firstRun + " s") + ", entries " + names);
            }
        } else if (method.equals("run")) {
            ((RunnableScheduledFuture<?>) controller.get().scheduler.futures.get(words[0])).run();
            // Items under this tag build up across runs; a list of 5 with collections at 3 prints
            // only items 3 and 4.
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppUsage");
            for (ShadowLog.LogItem item : logs.subList(collections, logs.size())) {
                System.out.println("  collected " + item.msg);
            }
            collections = logs.size();
        } else if (method.equals("stop")) {
            // Copied before destroy, so the futures can still be checked after teardown.
            List<ScheduledFuture> futures = new ArrayList<>(controller.get().scheduler.futures.values());
            controller.destroy();
            int cancelled = 0;
            for (ScheduledFuture future : futures) {
                cancelled += future.isCancelled() ? 1 : 0;
            }
            System.out.println("  destroyed: " + cancelled + " of " + futures.size() + " tasks cancelled, executor shut"
                    + " down: " + controller.get().scheduler.executor.isShutdown() + ", running: "
                    + AppUsageForegroundService.running);
            // Cleared so the next start builds and creates a new service.
            controller = null;
        } else {
            System.out.println("  unknown call: " + method);
        }
    }
}
