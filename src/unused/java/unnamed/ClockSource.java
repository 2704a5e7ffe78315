/*
 * Chooses one TimeSource at class load. It uses mode 0 when SystemClock.elapsedRealtimeNanos can
 * be called, and otherwise mode 1 after calling elapsedRealtime.
 */
package unnamed;

import android.os.SystemClock;

public abstract class ClockSource {
    public static final TimeSource clock;

    static {
        SystemTimeSource CLOCK;
        try {
            SystemClock.elapsedRealtimeNanos();
            CLOCK = new SystemTimeSource(0);
        } catch (Throwable unused) {
            SystemClock.elapsedRealtime();
            CLOCK = new SystemTimeSource(1);
        }
        clock = CLOCK;
    }
}
