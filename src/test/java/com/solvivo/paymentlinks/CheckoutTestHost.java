/*
 * Shared base for the checkout tests. Before each test it starts a payment server, points the
 * SDK's boot URL at it through application metadata, initializes BridgeAPI on a throwaway activity
 * and waits for the initialized callback; after each test it stops the server. Every purchase
 * callback is written as a string into the callbacks queue, so tests read outcomes in order with
 * poll. The helpers model one checkout in sequence: open returns the started CheckoutActivity
 * intent, launch runs that activity and returns the browser intent, page fetches the checkout page
 * for its redirect, and back returns the player and collects the callback. The checkout field
 * carries the activity controller from launch to back.
 */
package com.solvivo.paymentlinks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;

import com.solvivo.paymentlinks.browser.BrowserEnforcement;
import com.solvivo.paymentlinks.config.ConfigManager;
import com.solvivo.paymentlinks.constants.BrowserMode;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase;
import com.solvivo.paymentlinks.models.ConfigModel;
import com.solvivo.paymentlinks.models.OrderResponseModel;
import com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO;
import com.solvivo.paymentlinks.network.data.dto.response.PathsDTO;
import com.solvivo.paymentlinks.network.data.dto.response.PresentationDTO;
import com.solvivo.paymentlinks.network.data.dto.response.SettingsDTO;
import com.solvivo.paymentlinks.stub.CustomTabsBrowserStub;
import com.solvivo.paymentlinks.stub.PaymentServerStub;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

/** The host's part for the checkout tests: the game's activity, Android, a browser and the payment stand-in. */
abstract class CheckoutTestHost {
    final Application app = RuntimeEnvironment.getApplication();
    final BridgeAPI bridge = new BridgeAPI();
    /**
     * A blocking queue lets back wait for callbacks that are raised off the test thread.
     */
    final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    Server server;
    ActivityController<CheckoutActivity> checkout;

    /** The payment stand-in, whose orders a test may set to paid. */
    static class Server extends PaymentServerStub {
        /**
         * One state is reported for every purchase; it is volatile because tests write it while
         * requests may read it from other threads.
         */
        volatile String state = "payment_pending";

        Server() throws IOException {
        }

        @Override
        protected String orderState(String purchaseId) {
            return state;
        }
    }

    private final ICheckoutPurchase purchase = new ICheckoutPurchase() {
        public void onInitializeFailed(SdkError sdkError) { callbacks.add("init failed:" + sdkError.getCode()); }
        public void onInitialized() { callbacks.add("initialized"); }
        public void onPurchaseCanceled(SdkError sdkError, OrderResponseModel order) { callbacks.add("canceled:" + sdkError.getCode()); }
        public void onPurchaseFailed(SdkError sdkError, OrderResponseModel order) { callbacks.add("failed:" + sdkError.getCode()); }
        public void onPurchaseSuccess(OrderResponseModel order) { callbacks.add("success:" + order.getPurchaseId()); }
    };

    @Before
    public void boot() throws Exception {
        server = new Server();
        server.addKey("pk", "error");
        Bundle metaData = new Bundle();
        metaData.putString("com.solvivo.paymentlinks.BOOT_BASE_URL", server.baseUrl());
        // The boot URL comes from the manifest metadata, so it is placed in the package info
        // before init reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // ConfigManager.INSTANCE outlives each test, so the session's browser mode and service
        // flag are reset here.
        ConfigManager.INSTANCE.getSessionInfo().setBrowserMode(null);
        ConfigManager.INSTANCE.getSessionInfo().setCheckoutServiceEnabled(false);
        bridge.init(Robolectric.buildActivity(Activity.class).setup().get(), new ConfigModel("pk", "sandbox"), purchase);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Each network callback registered during init is told that a network is available, and
        // only then is the initialized callback awaited.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Setup fails if initialization reports nothing within 10 s.
        assertEquals("initialized", callbacks.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    String url(String purchaseId, String sessionToken) {
        // Replaces the http scheme of the server's checkout URL with https, because URL validation
        // rejects other schemes, as the ftp case shows.
        return "https" + server.checkoutUrl("pk", purchaseId, sessionToken).substring(4);
    }

    /** A browser with a Custom Tabs service, which offers trusted web activities or not. */
    void installBrowser(boolean twa) {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.CustomTabs");
        // The browser is registered as a service with a Custom Tabs filter, and the filter carries
        // the trusted web activity category only when twa is true.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        if (twa) {
            filter.addCategory(CustomTabsService.TRUSTED_WEB_ACTIVITY_CATEGORY);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForService(browser, filter);
        // Binding the Custom Tabs connection for the browser package returns the binder of the
        // stub service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.example.browser"), browser,
                Robolectric.buildService(CustomTabsBrowserStub.class).get().onBind(null));
    }

    /** Replaces the boot's presentation settings (and wrapper URL). */
    void present(BrowserMode internalDefault, BrowserEnforcement enforce, String wrapperUrl) {
        BootResponseDTO boot = ConfigManager.bootResponse;
        PathsDTO p = boot.getPaths();
        // Rebuilds the boot response with only the wrapper URL and the presentation changed; a
        // null wrapperUrl keeps the old URL and sets the wrapper flag to false.
        ConfigManager.bootResponse = new BootResponseDTO(
                new PathsDTO(p.getBaseUrl(), p.getCancelPath(), p.getOrderAwardAckPath(), p.getOrderNonAwardAckPath(),
                        p.getGetOrderPath(), p.getManageSubscriptionsPath(), wrapperUrl == null ? p.getWrapperUrl() : wrapperUrl, p.getLogUrl(), p.getEventsUrl()),
                new SettingsDTO(new PresentationDTO(internalDefault, enforce, wrapperUrl != null),
                        boot.getSettings().getNetwork(), boot.getSettings().getLogs()),
                boot.getValidations());
    }

    /** The game opens a checkout; returns the CheckoutActivity Intent started, or null. */
    Intent open(String purchaseId, String url, String customerId) {
        bridge.openCheckout(purchaseId, url, customerId);
        // Returns null when openCheckout started no activity, as happens on each failure.
        return shadowOf(app).getNextStartedActivity();
    }

    Intent open(String purchaseId) {
        return open(purchaseId, url(purchaseId, "tok-1"), "player-7");
    }

    /** Android runs the CheckoutActivity; returns the browser's Intent that it started, and the browser covers it. */
    Intent launch(Intent started) {
        // setup runs the activity up to resume, and idling the main looper lets it start the
        // browser.
        checkout = Robolectric.buildActivity(CheckoutActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app).getNextStartedActivity();
        // Pausing and stopping the activity models the browser covering it.
        checkout.pause().stop();
        return browser;
    }

    /** The browser loads the checkout page; returns where it redirects. */
    String page(Intent browser) throws IOException {
        // Turns the browser's https URL back into http for the local server, and leaves redirects
        // unfollowed so the Location header still holds the deeplink.
        HttpURLConnection page = (HttpURLConnection) new URL("http" + browser.getDataString().substring(5)).openConnection();
        page.setInstanceFollowRedirects(false);
        return page.getHeaderField("Location");
    }

    /** The player comes back to CheckoutActivity, by a deeplink or not; it finishes; returns the purchase callback. */
    String back(String deeplink) throws InterruptedException {
        if (deeplink != null) {
            // The deeplink reaches the running activity as a new intent.
            checkout.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
        }
        // Restarting through to destroy models the player's return and the activity finishing;
        // poll yields null if no callback arrives within 10 s.
        checkout.restart().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return callbacks.poll(10, TimeUnit.SECONDS);
    }
}
