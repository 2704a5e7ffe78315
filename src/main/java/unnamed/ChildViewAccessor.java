package unnamed;

import android.view.View;

/**
 * Low-level abstraction for interacting with child views
 */
public interface ChildViewAccessor {
    /**
     * Indexes passed to getChildAt run from 0 to getChildCount() - 1.
     */
    int getChildCount();
    View getChildAt(int index);
    int getItemCount();
    int getChildPosition(View view);
    int getViewEnd(View view);
}
