/*
 * Builds one ad request message on a worker thread and adds it to a result list shared with other
 * tasks, then releases a latch so a waiting thread can tell when every task has finished. The
 * builder receives all the stored inputs plus this task's index.
 */
package io.bidmachine;

import com.explorestack.protobuf.Message;

import io.bidmachine.core.CoreLogger;
import io.bidmachine.displays.AdRequestBuilder;
import io.bidmachine.unified.UnifiedAdConfig;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class AdBuildTask implements Runnable {
    public final AdsType adsType;
    public final AdRequestBuilder requestBuilder;
    public final ContextProvider contextProvider;
    public final UnifiedAdConfig unifiedConfig;
    public final Collection adSources;
    public final List networks;
    public final AdPlacementConfig placementConfig;
    public final int index;
    /**
     * Shared with other tasks running at the same time; it is locked on itself for each add.
     */
    public final List results;
    /**
     * Counted down exactly once per run, on success or failure, so a waiter is not left blocked by
     * a task that threw.
     */
    public final CountDownLatch doneLatch;

    public AdBuildTask(
            AdsType adsType,
            AdRequestBuilder requestBuilder,
            ContextProvider contextProvider,
            UnifiedAdConfig unifiedConfig,
            Collection adSources,
            List networks,
            AdPlacementConfig placementConfig,
            int index,
            List results,
            CountDownLatch doneLatch) {
        this.adsType = adsType;
        this.requestBuilder = requestBuilder;
        this.contextProvider = contextProvider;
        this.unifiedConfig = unifiedConfig;
        this.adSources = adSources;
        this.networks = networks;
        this.placementConfig = placementConfig;
        this.index = index;
        this.results = results;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        try {
            Message.Builder request = this.requestBuilder.build(this.contextProvider, this.unifiedConfig, this.adsType, this.adSources, this.networks, this.placementConfig, this.index);
            // Several tasks may add at once, and a plain list is not safe under concurrent writes.
            synchronized (this.results) {
                this.results.add(request);
            }
            this.doneLatch.countDown();
        } catch (Exception e) {
            CoreLogger.logException(e);
            // A failed build adds nothing, so the list can end up with fewer entries than there
            // were tasks.
            this.doneLatch.countDown();
        }
    }
}
