package unnamed;

import com.tapjoy.internal.AppUsageForegroundService;

import kotlin.jvm.functions.Function0;

/**
 * A merged task class: kind picks the action. Kind 0, the usage service's, gives the usage entries of the
 * interval it was built with; no other kind is known here.
 */
public final class UsageTask implements Function0 {
    public final int interval;
    public final int kind;

    public UsageTask(int interval, int kind) {
        this.interval = interval;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return AppUsageForegroundService.entriesForInterval(interval);
    }
}
