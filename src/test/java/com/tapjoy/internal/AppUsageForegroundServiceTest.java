/*
 * Tests a foreground service that groups usage entries by their interval in seconds and schedules
 * one job per group; each job logs foreground time from UsageStatsManager under the tag
 * "AppUsage". Entries come from the static UsageEntries.entries. start() sets them before building
 * the service, and clearEntries resets them after each test because the static value outlives the
 * test. The tests inspect the scheduler's futures map, whose keys are intervals as strings in the
 * order the groups first appear, and they run a future by hand instead of waiting out its delay.
 */
package com.tapjoy.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.jalrorex.merge.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppUsageForegroundServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearEntries() {
        UsageEntries.entries = Collections.emptyList();
    }

    /**
     * Sets the entries, then creates the service and delivers one start command with start id 1.
     * The non-null Intent matters, because a null one schedules nothing.
     */
    private static ServiceController<AppUsageForegroundService> start(UsageEntry... entries) {
        UsageEntries.entries = Arrays.asList(entries);
        return Robolectric.buildService(AppUsageForegroundService.class, new Intent()).create().startCommand(0, 1);
    }

    private static List<String> collections() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUsage")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void startShowsNotificationSchedulesGroupsCollectsAndDestroyCancelsAll() {
        // A usage record for the game package with 42 000 ms in the foreground, time-stamped
        // within the last 30 s so that it falls inside a 60 s window.
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.game").setFirstTimeStamp(now - 30_000)
                        .setLastTimeStamp(now).setTotalTimeInForeground(42_000).build());
        // The game entry runs every 60 s, and the chat entry has no interval, so it joins the 900
        // s group.
        ServiceController<AppUsageForegroundService> controller =
                start(new UsageEntry("com.example.game", 60), new UsageEntry("com.example.chat", null));
        AppUsageForegroundService service = controller.get();

        // The service must call startForeground with id 101 and a notification on its own channel,
        // and the channel must be created under the name "App Usage".
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("tapjoy_app_usage", notification.getChannelId());
        assertEquals("App Usage", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Collecting usage data in background",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("App Usage", context.getSystemService(NotificationManager.class)
                .getNotificationChannel("tapjoy_app_usage").getName().toString());
        assertEquals(Arrays.asList("60", "900"), new ArrayList<>(service.scheduler.futures.keySet()));

        ((RunnableScheduledFuture<?>) service.scheduler.futures.get("60")).run();
        assertEquals(Collections.singletonList(
                "com.example.game: 42000 ms in the foreground in the usage stats of the last 60 s"), collections());

        // The futures are copied first because destroy empties the map.
        List<ScheduledFuture> futures = new ArrayList<>(service.scheduler.futures.values());
        // Destroying the service cancels every future, clears the map, shuts down the executor and
        // clears the static running flag.
        controller.destroy();
        for (ScheduledFuture future : futures) assertTrue(future.isCancelled());
        assertTrue(service.scheduler.futures.isEmpty());
        assertTrue(service.scheduler.executor.isShutdown());
        assertFalse(AppUsageForegroundService.running);
    }

    @Test
    public void unsetIntervalGroupsUnder900AndNonpositiveRunsEvery900sWithItsOwnEntries() {
        UsageEntry unset = new UsageEntry("com.example.a", null);
        UsageEntry given = new UsageEntry("com.example.b", 900);
        UsageEntry zero = new UsageEntry("com.example.c", 0);
        AppUsageForegroundService service = start(unset, given, zero).get();

        // The unset entry and the 900 s entry share group "900", while the 0 entry keeps a group
        // "0" of its own even though it also runs every 900 s.
        assertEquals(Arrays.asList("900", "0"), new ArrayList<>(service.scheduler.futures.keySet()));
        // entriesForInterval(900) returns that group's entries in list order, without the zero
        // entry.
        assertEquals(Arrays.asList(unset, given), AppUsageForegroundService.entriesForInterval(900));
        // The delay is checked against a range because time passes between scheduling and reading
        // it; a value near 900 s shows that a nonpositive interval runs every 900 s.
        long delay = service.scheduler.futures.get("0").getDelay(TimeUnit.SECONDS);
        assertTrue("first run of group 0 in " + delay + " s", delay > 890 && delay <= 900);
        ((RunnableScheduledFuture<?>) service.scheduler.futures.get("0")).run();
        // The zero entry's log reports a 900 s window, and with no usage record for its package it
        // shows 0 ms.
        assertEquals(Collections.singletonList(
                "com.example.c: 0 ms in the foreground in the usage stats of the last 900 s"), collections());
    }

    @Test
    public void restartCancelsGroupsWithoutEntriesAndKeepsRunningOnes() {
        ServiceController<AppUsageForegroundService> controller =
                start(new UsageEntry("com.example.a", 60), new UsageEntry("com.example.b", 120));
        AppUsageForegroundService service = controller.get();
        ScheduledFuture sixty = service.scheduler.futures.get("60");
        ScheduledFuture kept = service.scheduler.futures.get("120");

        // New entries before the second start command: nothing is left for 60, b stays in 120, and
        // c adds a 900 s group.
        UsageEntries.entries =
                Arrays.asList(new UsageEntry("com.example.b", 120), new UsageEntry("com.example.c", null));
        controller.startCommand(0, 2);

        // The 60 s future is cancelled, the 120 s future is the same object rather than a new
        // schedule, and the new group comes after it.
        assertTrue(sixty.isCancelled());
        assertEquals(Arrays.asList("120", "900"), new ArrayList<>(service.scheduler.futures.keySet()));
        assertSame(kept, service.scheduler.futures.get("120"));
    }

    @Test
    public void nullIntentSchedulesNothing() {
        UsageEntries.entries = Collections.singletonList(new UsageEntry("com.example.a", 60));
        // Android passes a null Intent when it restarts a sticky service; here that must schedule
        // nothing even though entries are set.
        AppUsageForegroundService service = Robolectric.buildService(AppUsageForegroundService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(service.scheduler.futures.isEmpty());
    }
}
