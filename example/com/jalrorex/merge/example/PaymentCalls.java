package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.TrustedWebUtils;

import com.solvivo.paymentlinks.BridgeAPI;
import com.solvivo.paymentlinks.CheckoutActivity;
import com.solvivo.paymentlinks.CheckoutService;
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserPlugin;
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase;
import com.solvivo.paymentlinks.models.ConfigModel;
import com.solvivo.paymentlinks.models.OrderResponseModel;
import com.solvivo.paymentlinks.stub.CustomTabsBrowserStub;
import com.solvivo.paymentlinks.stub.PaymentServerStub;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowNetwork;

/**
 * BridgeAPI.init key environment (a key "" is blank), BridgeAPI.setBrowserMode mode,
 * setCheckoutServiceMode, setDebugMode, setPortraitOrientationLock true|false, checkCapabilities,
 * registerPlugin external|chrome_tab, getSdkVersion, openCheckout purchaseId parsedUrl customerId ("{stand-in}" in them
 * is the stand-in's address): prints what comes back, each ICheckoutPurchase callback, and what the payment
 * stand-in received meanwhile. The stand-in knows the key pk_demo_known. The host's part (the game's
 * activity, Android, a browser with a Custom Tabs service): openCheckout prints the Intents started and
 * runs the CheckoutActivity and CheckoutService that they start; CheckoutActivity.returnByDeeplink opens
 * the browser's URL on the stand-in and delivers the deeplink that it returns, .returnWithoutDeeplink
 * closes the browser.
 */
class PaymentCalls implements Example.Calls {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BridgeAPI bridge = new BridgeAPI();
    /**
     * A blocking queue lets init and printCallbacks wait, with a timeout, for the first callback
     * to arrive.
     */
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    /**
     * Stays null until the first call; call tests that null to decide whether startServer must
     * run.
     */
    private PaymentServerStub server;
    /** The game's activity, which boots the SDK and opens the checkout. */
    private Activity game;
    /**
     * Set only by openCheckout, and only when the bridge started an activity; the two return calls
     * drive this controller.
     */
    private ActivityController<CheckoutActivity> checkout;
    /**
     * Built anew on each openCheckout, so the later return calls destroy the service from the
     * latest checkout.
     */
    private ServiceController<CheckoutService> service;
    private Uri browserUrl;
    private int requestsShown;
    private int eventsShown;
    private int logsShown;

    /**
     * Turns each callback into a line of text for the queue, so the printed order follows the
     * order of arrival.
     */
    private final ICheckoutPurchase purchase = new ICheckoutPurchase() {
        @Override
        public void onInitializeFailed(SdkError sdkError) {
            callbacks.add("onInitializeFailed(" + sdkError + ")");
        }

        @Override
        public void onInitialized() {
            callbacks.add("onInitialized()");
        }

        @Override
        public void onPurchaseCanceled(SdkError sdkError, OrderResponseModel orderResponse) {
            callbacks.add("onPurchaseCanceled(" + sdkError + ", " + orderResponse + ")");
        }

        @Override
        public void onPurchaseFailed(SdkError sdkError, OrderResponseModel orderResponse) {
            callbacks.add("onPurchaseFailed(" + sdkError + ", " + orderResponse + ")");
        }

        @Override
        public void onPurchaseSuccess(OrderResponseModel orderResponse) {
            callbacks.add("onPurchaseSuccess(" + orderResponse + ")");
        }
    };

    @Override
    public void call(String method, String args) throws Exception {
        if (server == null) {
            startServer();
        }
        switch (method) {
            case "init": {
                // The first word is the key with its quotes stripped, so `"" sandbox` gives an
                // empty key and environment sandbox; a lone `pk_demo_known` gives environment "".
                String[] words = args.trim().split("\\s+");
                bridge.init(game, new ConfigModel(words[0].replace("\"", ""), words.length > 1 ? words[1] : ""), purchase);
                // Delivered after init so that any network callback init registered receives a
                // network that is up.
                reportNetworkAvailable();
                // Only the first callback is printed here; any later ones stay queued until the
                // next printCallbacks.
                String callback = callbacks.poll(10, TimeUnit.SECONDS);
                System.out.println("  " + (callback == null ? "no callback within 10 s" : callback));
                break;
            }
            case "setBrowserMode":
                System.out.println("  returned " + bridge.setBrowserMode(args.trim()));
                break;
            case "setCheckoutServiceMode":
                System.out.println("  returned " + bridge.setCheckoutServiceMode(Boolean.parseBoolean(args.trim())));
                break;
            case "setDebugMode":
                System.out.println("  returned " + bridge.setDebugMode(Boolean.parseBoolean(args.trim())));
                break;
            case "setPortraitOrientationLock":
                System.out.println("  returned " + bridge.setPortraitOrientationLock(Boolean.parseBoolean(args.trim())));
                break;
            case "checkCapabilities":
                System.out.println("  returned " + bridge.checkCapabilities());
                break;
            case "registerPlugin":
                System.out.println("  returned " + bridge.registerPlugin(
                        args.trim().equals("external") ? new ExternalBrowserPlugin() : new ChromeTabPlugin()));
                break;
            case "getSdkVersion":
                System.out.println("  returned " + bridge.getSdkVersion());
                break;
            case "openCheckout": {
                String[] words = args.replace("{stand-in}", "https" + server.baseUrl().substring(4)).trim().split("\\s+");
                // Android makes the service on its first start; its binder is what a bind gets
                service = Robolectric.buildService(CheckoutService.class);
                // Registered before openCheckout so that a bind to CheckoutService during the
                // checkout receives this controller's binder.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CheckoutService.class),
                        new ComponentName(app, CheckoutService.class), service.get().onBind(null));
                bridge.openCheckout(words[0], words[1], words[2]);
                // The first activity started is the one the bridge launched; a null means
                // openCheckout started nothing.
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    System.out.println("  started " + describe(started));
                    // setup runs create, start and resume, and idling the main looper then runs
                    // whatever those steps posted.
                    checkout = Robolectric.buildActivity(CheckoutActivity.class, started).setup();
                    shadowOf(Looper.getMainLooper()).idle();
                    if (startedCheckoutService()) {
                        // create followed by startCommand with flags 0 and start id 1 lets the
                        // service enter the foreground; its last foreground notification is then
                        // read.
                        Notification shown = shadowOf(service.create().startCommand(0, 1).get()).getLastForegroundNotification();
                        int type = service.get().getForegroundServiceType();
                        System.out.println("  started CheckoutService: in the foreground as " + (type == ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
                                ? "a short service" : "type " + type) + ", notification \"" + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                    }
                    // A second started activity is the one CheckoutActivity launched itself, the
                    // browser.
                    Intent browser = shadowOf(app).getNextStartedActivity();
                    if (browser != null) {
                        System.out.println("  CheckoutActivity started " + describe(browser));
                        browserUrl = browser.getData();
                        checkout.pause().stop(); // the browser covers it
                    }
                }
                // A zero wait only drains callbacks that have already arrived.
                printCallbacks(0);
                break;
            }
            case "returnByDeeplink": {
                String deeplink = loadCheckoutPage();
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
                System.out.println("  Android delivers it to the running " + target.activityInfo.name);
                checkout.newIntent(view);
                backToCheckoutActivity();
                break;
            }
            case "returnWithoutDeeplink":
                loadCheckoutPage();
                System.out.println("  the player closes the browser instead: CheckoutActivity comes back without a deeplink");
                backToCheckoutActivity();
                break;
            default:
                System.out.println("  unknown method: " + method);
        }
        printReceived();
    }

    /**
     * Starts the stand-in and points the SDK's boot base URL setting (manifest meta-data) at it; grants
     * the manifest's FOREGROUND_SERVICE as Android does at install.
     */
    private void startServer() throws Exception {
        // Granted before the game's activity and the SDK exist, so the SDK can see the permission
        // from its first call.
        shadowOf(app).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        installBrowser();
        server = new PaymentServerStub();
        server.addKey("pk_demo_known", "info");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("com.solvivo.paymentlinks.BOOT_BASE_URL", server.baseUrl());
    }

    /** A browser with a Custom Tabs service that offers trusted web activities, as a device has. */
    private void installBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.CustomTabs");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(browser);
        // The trusted web activity category is what lets a query for that capability find this
        // browser.
        IntentFilter filter = new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        filter.addCategory(CustomTabsService.TRUSTED_WEB_ACTIVITY_CATEGORY);
        packages.addIntentFilterForService(browser, filter);
        // A bind to the browser's connection action returns the stub service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser.getPackageName()), browser,
                Robolectric.buildService(CustomTabsBrowserStub.class).get().onBind(null));
    }

    /** The browser loads the checkout page (the stand-in speaks plain HTTP on this machine); returns its redirect. */
    private String loadCheckoutPage() throws Exception {
        // Redirects are not followed, so the 3xx answer's Location header is read directly;
        // getHeaderField is what sends the request.
        HttpURLConnection page = (HttpURLConnection) new URL(browserUrl.buildUpon().scheme("http").build().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        System.out.println("  the browser loads the checkout page: the stand-in answers " + page.getResponseCode() + " to " + redirect);
        return redirect;
    }

    /** Whether CheckoutService was started (Robolectric lists binds among the starts). */
    private boolean startedCheckoutService() {
        boolean started = false;
        // Drains every started service; |= keeps the result true once any Intent names
        // CheckoutService, whether it came from a start or a bind.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started |= new ComponentName(app, CheckoutService.class).equals(intent.getComponent());
        }
        return started;
    }

    /** Android resumes CheckoutActivity; when it finishes, Android destroys it, and the service that it stopped. */
    private void backToCheckoutActivity() throws Exception {
        // restart then resume runs onRestart, onStart and onResume, as when the browser closes
        // over the activity.
        checkout.restart().resume();
        if (checkout.get().isFinishing()) {
            checkout.pause().stop().destroy();
            System.out.println("  CheckoutActivity finished");
            // The service is destroyed only when the activity stopped it during its finish.
            if (shadowOf(app).getNextStoppedService() != null) {
                service.destroy();
                System.out.println("  CheckoutService stopped");
            }
        }
        // Waits up to ten seconds because the purchase result can reach the listener after the
        // activity has finished.
        printCallbacks(10);
    }

    /** Prints the callbacks that came, waiting up to the given seconds for the first. */
    private void printCallbacks(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The first poll waits the given seconds, zero meaning none; the polls after it never
        // wait, so the loop ends when the queue is empty.
        for (String callback = callbacks.poll(seconds, TimeUnit.SECONDS); callback != null; callback = callbacks.poll()) {
            System.out.println("  " + callback);
        }
    }

    private String describe(Intent intent) {
        // Three outcomes: the game's own component; an explicit component with no data, shown as
        // class and extras; anything else, taken as a browser launch.
        if (game.getComponentName().equals(intent.getComponent())) {
            return "the game's activity again, to the front";
        }
        if (intent.getComponent() != null && intent.getData() == null) {
            return intent.getComponent().getClassName() + (intent.getExtras() != null ? " " + intent.getExtras() : "");
        }
        // The trusted web activity flag is checked before the session extra, so an Intent carrying
        // both is reported as a trusted web activity.
        String as = intent.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false)
                ? "trusted web activity" : intent.hasExtra(CustomTabsIntent.EXTRA_SESSION) ? "custom tab" : "browser";
        return "the " + as + " (" + intent.getAction() + (intent.getPackage() != null ? ", " + intent.getPackage() : "")
                + ") on " + intent.getData();
    }

    /** Does the system's part: tells the registered network callbacks that a network is up. */
    private void reportNetworkAvailable() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // With no active network, a shadow network with id 1 is made so the callbacks still
        // receive a Network.
        Network network = manager.getActiveNetwork() != null ? manager.getActiveNetwork() : ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
    }

    /** Waits until the stand-in has had nothing new for half a second (3 s at most), then prints it. */
    private void printReceived() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.events().size() + server.logs().size() + server.requests().size();
            if (now == seen) {
                break;
            }
            seen = now;
            Thread.sleep(500);
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + describe(started));
        }
        List<String> events = server.events();
        for (String event : events.subList(eventsShown, events.size())) {
            System.out.println("  stand-in received event " + new JSONObject(event).optString("event_name"));
        }
        eventsShown = events.size();
        List<String> logs = server.logs();
        for (String log : logs.subList(logsShown, logs.size())) {
            JSONObject json = new JSONObject(log);
            System.out.println("  stand-in received log [" + json.optString("severity") + "] " + json.optString("message"));
        }
        logsShown = logs.size();
        List<String> requests = server.requests();
        // Runs of identical consecutive requests collapse into one line, so [A, A, A, B] prints "A
        // (3 times)" and then "B". The inner loop sets times, and i then jumps past the run.
        for (int i = requestsShown, times; i < requests.size(); i += times) {
            for (times = 1; i + times < requests.size() && requests.get(i + times).equals(requests.get(i)); times++) { }
            System.out.println("  stand-in received " + requests.get(i) + (times > 1 ? " (" + times + " times)" : ""));
        }
        requestsShown = requests.size();
    }
}
