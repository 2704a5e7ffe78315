/*
 * Runnable that passes the holder's entries to its owner's cache. Mode 0 calls onEntriesReady, and
 * any other mode calls onEntriesChanged.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheFlushTask implements Runnable {

    public final int mode;
    public final Scheduler holder;

    public CacheFlushTask(Scheduler holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // owner and entries are cast on every run, so they must be a CacheController and a
                // ConcurrentHashMap.
                CacheController controller = (CacheController) holder.owner;
                controller.cache.onEntriesReady((ConcurrentHashMap) holder.entries);
                break;
            default:
                controller = (CacheController) holder.owner;
                controller.cache.onEntriesChanged((ConcurrentHashMap) holder.entries);
                break;
        }
    }
}
