// Stand-in for the browser helper library's TwaLauncher (that library is not served here): launches a
// trusted web activity through androidx.browser, or a custom tab when the browser can't host one.
package com.google.androidbrowserhelper.trusted;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public class TwaLauncher {
    /** Opens the URL in a custom tab when no browser can host a trusted web activity. */
    public static final Runnable CCT_FALLBACK_STRATEGY = null;

    public Context context;
    public ServiceConnection serviceConnection;
    public boolean destroyed;

    public TwaLauncher(Context context) {
        this.context = context;
    }

    public void launch(TrustedWebActivityIntentBuilder builder, CustomTabsCallback callback,
                       Object splashScreenStrategy, Runnable completionCallback, Runnable fallbackStrategy) {
        String browser = CustomTabsClient.getPackageName(context, null);
        if (browser == null) {
            new CustomTabsIntent.Builder().build().launchUrl(context, builder.getUri());
            return;
        }
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                if (destroyed || context == null) {
                    return;
                }
                builder.build(client.newSession(callback)).launchTrustedWebActivity(context);
                if (completionCallback != null) {
                    completionCallback.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        serviceConnection = connection;
        CustomTabsClient.bindCustomTabsService(context, browser, connection);
    }
}
