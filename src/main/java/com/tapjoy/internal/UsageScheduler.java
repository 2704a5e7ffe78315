package com.tapjoy.internal;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Runs named periodic tasks on one thread: each run hands what the task gives to its listener. The
 * service cancels and forgets tasks through futures and names, and stops the executor.
 */
public final class UsageScheduler {
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public final Map<String, ScheduledFuture> futures = new LinkedHashMap<>();
    public final Set<String> names = new LinkedHashSet<>();

    /** The first run comes one period from now. A name that is already scheduled keeps its task. */
    public final void schedule(String name, long periodMillis, Function0 task, Function1 listener) {
        if (!names.add(name)) return;
        futures.put(name, executor.scheduleAtFixedRate(() -> listener.invoke(task.invoke()),
                periodMillis, periodMillis, TimeUnit.MILLISECONDS));
    }
}
