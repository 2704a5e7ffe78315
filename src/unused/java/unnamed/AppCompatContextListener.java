/*
 * Once the activity's context is available, makes two calls on the held activity's AppCompat
 * delegate, with a call on its saved-state registry for the "androidx:appcompat" key in between.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class AppCompatContextListener implements OnContextAvailableListener {
    public final AppCompatActivity activity;

    public AppCompatContextListener(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }

    @Override
    public final void onContextAvailable(ComponentActivity activity) {
        AppCompatActivity owner = this.activity;
        AppCompatDelegate delegate = owner.getDelegate();
        delegate.a();
        owner.getSavedStateRegistry().a("androidx:appcompat");
        delegate.d();
    }
}
