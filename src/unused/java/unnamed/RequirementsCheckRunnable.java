/*
 * Runs one of two checks on the holder's requirements watcher, chosen by type: 0 runs the full
 * requirements check, and any other value rechecks the network requirements not yet met. Either
 * check runs only while the watcher's network callback is non-null.
 */
package unnamed;

import com.google.android.exoplayer2.scheduler.RequirementsWatcher;

public final class RequirementsCheckRunnable implements Runnable {
    public final int type;

    public final RequirementsHolder holder;

    public RequirementsCheckRunnable(RequirementsHolder holder, int type) {
        this.type = type;
        this.holder = holder;
    }

    @Override
    public final void run() {
        RequirementsWatcher watcher;
        switch (type) {
            case 0:
                watcher = holder.watcher;
                if (watcher.networkCallback != null) {
                    watcher.checkRequirements();
                }
                return;
            default:
                watcher = holder.watcher;
                if (watcher.networkCallback != null) {
                    watcher.recheckNotMetNetworkRequirements();
                }
        }
    }
}
