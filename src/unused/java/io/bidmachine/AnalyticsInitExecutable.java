/*
 * Applies the server's init response on a given Context. It configures analytics from the response
 * when present, then the event reporter, then the BMIFV session lifetime state, then the stored
 * restriction mode, and last the crash and ANR trackers. Only the analytics step has its errors
 * swallowed. A failure in any later step propagates and stops the steps after it. The owner's
 * shared BmifvState is read and updated in place.
 */
package io.bidmachine;

import android.content.Context;

import com.explorestack.protobuf.Struct;

import io.bidmachine.analytics.AnalyticsConfig;
import io.bidmachine.analytics.BidMachineAnalytics;
import io.bidmachine.analytics.MonitorConfig;
import io.bidmachine.analytics.ReaderConfig;
import io.bidmachine.internal.BmifvState;
import io.bidmachine.media3.common.audio.c;
import io.bidmachine.protobuf.InitResponse;
import io.bidmachine.protobuf.sdk.Configuration;
import io.bidmachine.protobuf.sdk.Monitor;
import io.bidmachine.protobuf.sdk.Reader;
import io.bidmachine.util.UrlUtils;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.ErrorsKt;
import unnamed.c70;

public final class AnalyticsInitExecutable implements Executable {
    public final SdkContext owner;

    public final String primaryName;

    public final String fallbackName;

    /**
     * Zero means no restriction; any other value is stored. The value 1 also clears the stored
     * "ua" entry.
     */
    public final int restrictionMode;

    public final InitResponse initResponse;

    public AnalyticsInitExecutable(
            SdkContext owner,
            String fallbackName,
            InitResponse initResponse,
            String primaryName,
            int restrictionMode
    ) {
        this.owner = owner;
        this.fallbackName = fallbackName;
        this.initResponse = initResponse;
        this.primaryName = primaryName;
        this.restrictionMode = restrictionMode;
    }

    @Override
    public void execute(Object object) {
        // The argument must be a Context; any other type fails this cast with a
        // ClassCastException.
        Context context = (Context) object;
        String name = this.fallbackName;
        InitResponse initResponse2 = this.initResponse;
        String name2 = this.primaryName;

        // errors while configuring analytics are ignored
        try {
            // Analytics is set up only when the V2 config is present. A missing bpk or extras
            // makes requireNonNull throw, which the empty catch absorbs, so the rest still runs.
            if (initResponse2.hasSdkAnalyticConfigV2()) {
                Configuration sdkAnalyticConfig = initResponse2.getSdkAnalyticConfigV2();

                Iterable<Monitor.Configuration> monitors = sdkAnalyticConfig.getMonitorsList();
                ArrayList<MonitorConfig> monitorConfigs = new ArrayList<>(c70.W(monitors, 10));
                for (Monitor.Configuration item : monitors) {
                    monitorConfigs.add(ConnectionUtils.toMonitorConfig(item));
                }
                Iterable<Reader.Configuration> readers = sdkAnalyticConfig.getReadersList();
                ArrayList<ReaderConfig> readerConfigs = new ArrayList<>(c70.W(readers, 10));
                for (Reader.Configuration item : readers) {
                    readerConfigs.add(ConnectionUtils.toReaderConfig(item));
                }

                Struct privateExtras = initResponse2.getExtras().getPrivate();
                String bpk = sdkAnalyticConfig.getBpk().getValue();
                AnalyticsConfig config = new AnalyticsConfig(name2, monitorConfigs, readerConfigs,
                        Objects.requireNonNull(bpk), Objects.requireNonNull(privateExtras));

                BidMachineAnalytics.INSTANCE.configure(context, config);

                // The same monitor and reader lists are registered a second time under the
                // fallback name, but only when it differs from the primary name.
                if (!name.equals(name2)) {
                    BidMachineAnalytics.INSTANCE.configure(context, new AnalyticsConfig(name, monitorConfigs,
                            readerConfigs, bpk, privateExtras));
                }
            }
        } catch (Throwable th) {
        }

        owner.events.configure(context, initResponse2);
        int ttlSessionCount = initResponse2.getBmifvTtlSessions();

        int lastBMIFVTtlSessionCount;

        BmifvState bmifvState = owner.bmifvState;
        lastBMIFVTtlSessionCount = bmifvState.lastTtlSessionCount;
        // Negative values clamp to 0, so for example -3 is handled as disabled.
        int maxTtlSessionCount = ttlSessionCount > 0 ? ttlSessionCount : 0;
        // Stored state changes only when the TTL differs from the last one seen. For example, 5
        // after 5 does nothing.
        if (maxTtlSessionCount != lastBMIFVTtlSessionCount) {
            bmifvState.lastTtlSessionCount = maxTtlSessionCount;
            if (maxTtlSessionCount > 0) {
                // Going from disabled to enabled sets the remaining count outright: 0 then 5 sets
                // it to 5.
                if (lastBMIFVTtlSessionCount == 0) {
                    BidMachineSharedPreferenceKt.INSTANCE.setBMIFVTtlSessionCountRemaining(context,
                            maxTtlSessionCount);
                } else if (maxTtlSessionCount < lastBMIFVTtlSessionCount) {
                    // A lower TTL subtracts the difference: 10 then 4 subtracts 6. If the
                    // remaining count then is not positive, a new BMIFV is generated for the new
                    // TTL.
                    BidMachineSharedPreferenceKt.INSTANCE.decreaseBMIFVTtlSessionCountRemaining(context,
                            lastBMIFVTtlSessionCount - maxTtlSessionCount);
                    if (maxTtlSessionCount <= 0 ||
                            BidMachineSharedPreferenceKt.INSTANCE.getBMIFVTtlSessionCountRemaining(
                                    context) > 0) {
                    } else {
                        bmifvState.bmifv = BidMachineSharedPreferenceKt.INSTANCE.generateBMIFV(context,
                                maxTtlSessionCount);
                    }
                } else {
                    // A higher TTL adds the difference: 4 then 10 adds 6.
                    BidMachineSharedPreferenceKt.INSTANCE.increaseBMIFVTtlSessionCountRemaining(context,
                            maxTtlSessionCount - lastBMIFVTtlSessionCount);
                }
            } else {
                BidMachineSharedPreferenceKt.INSTANCE.setBMIFVTtlSessionCountRemaining(context, 0);
            }
            // Persisted so the stored count matches the in-memory value just written to
            // bmifvState.
            BidMachineSharedPreferenceKt.INSTANCE.setLastBMIFVTtlSessionCount(context,
                    maxTtlSessionCount);
        }
        int restrictionMode = this.restrictionMode;
        boolean noRestriction = restrictionMode == 0;
        if (noRestriction) {
            // Without this removal, a restriction from an earlier init would stay in effect.
            UrlUtils.removeValue(c.a(context), "restriction_mode");
        } else {
            UrlUtils.putValue(c.a(context),
                    "restriction_mode", ErrorsKt.restrictionModeValue(restrictionMode));
        }
        if (restrictionMode == 1) {
            UrlUtils.putString(c.a(context), "ua", null);
        }

        // crash tracker
        CrashTracker.reportAndInit(context, initResponse2.getCrashSignalConfig());
        // Both trackers receive the same crash signal config from the response.
        AnrTracker.initAndReport(context, initResponse2.getCrashSignalConfig());
    }
}
