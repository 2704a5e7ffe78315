/*
 * Holds the track groups and three per-group flag arrays. flags keeps the caller's array
 * reference. pendingFlags and enabled are new arrays sized to the group count, with every entry
 * starting false.
 */
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class TrackSelectionState {
    public final boolean[] pendingFlags;
    public final TrackGroupArray trackGroups;
    public final boolean[] flags;
    public final boolean[] enabled;

    public TrackSelectionState(TrackGroupArray trackGroupArray, boolean[] flags) {
        this.trackGroups = trackGroupArray;
        this.flags = flags;
        int length = trackGroupArray.length;
        this.pendingFlags = new boolean[length];
        this.enabled = new boolean[length];
    }
}
