/*
 * Produces an asynchronous signal result for one ad format, gated by two flags read through
 * zzba.zzc(). It returns an already-completed ProcessInfo holding null in two cases: when the
 * block flag is on and the collector is enabled, or when the format number is missing from a
 * comma-separated allow list. Otherwise it passes SignalCallable and FailureSignal to
 * TextUtils2.call on the executor and bounds that future by a millisecond timeout on the
 * scheduler. Any Exception is replaced with the result of a SignalFallback. Its priority is a
 * constant 50.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AdSignalCollector implements SignalSource {
    public final AdRequestConfig requestConfig;
    public final boolean enabled;
    public final ExecutorHandle executor;
    public final ScheduledExecutorService scheduler;
    public final int adFormat;

    public AdSignalCollector(AdRequestConfig adRequestConfig, boolean z, ExecutorHandle executor, ScheduledExecutorService scheduledExecutorService, int i) {
        this.requestConfig = adRequestConfig;
        this.enabled = z;
        this.executor = executor;
        this.scheduler = scheduledExecutorService;
        this.adFormat = i;
    }

    @Override // unnamed.SignalSource
    public final ListenableFuture collectSignals() {
        ConfigKey configKey = Flags.SIGNAL_BLOCK_FLAG;
        // Collection goes ahead only if the block flag is off or this collector is disabled; for
        // example, flag true and enabled true skip straight to the immediate result at the end.
        if (!((Boolean) zzba.zzc().a(configKey)).booleanValue() || !this.enabled) {
            String[] split = ((String) zzba.zzc().a(Flags.ALLOWED_FORMATS_FLAG)).split(",");
            // Membership is an exact string match after splitting on commas, so a list "1, 2"
            // splits into "1" and " 2" and does not admit format 2.
            if (!Arrays.asList(split).contains(String.valueOf(this.adFormat))) {
                return TextUtils2.immediate(new ProcessInfo(null, 6));
            }
            return TextUtils2.catching(TextUtils2.withTimeout(TextUtils2.call(SignalCallable.INSTANCE, FailureSignal.INSTANCE, this.executor), ((Long) TimeoutFlag.TIMEOUT_MS.get()).longValue(), TimeUnit.MILLISECONDS, this.scheduler), Exception.class, new SignalFallback(this, 6), this.executor);
        }
        return TextUtils2.immediate(new ProcessInfo(null, 6));
    }

    @Override // unnamed.SignalSource
    public final int getPriority() {
        return 50;
    }
}
