/*
 * Empty fragment subclass with only a no-argument constructor.
 */
package unnamed;

public final class PlaceholderFragment extends androidx.fragment.app.w {
    public PlaceholderFragment() {
    }
}
