/*
 * Drives the SDK end to end through BridgeAPI against a local HTTP server with two registered
 * keys. Each test boots through boot(), which calls init, fires every registered network callback
 * so the SDK sees a connection, and then waits for the one init result that the listener puts into
 * a queue. The boot URL reaches the SDK through application meta-data written before each test, so
 * it is in place before init runs. Results are read back from the server's recorded events and
 * logs, ConfigManager's static boot state, a file in app storage and shared preferences.
 */
package com.solvivo.paymentlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.solvivo.paymentlinks.analytics.AnalyticHandler;
import com.solvivo.paymentlinks.config.ConfigManager;
import com.solvivo.paymentlinks.constants.LogEvent;
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase;
import com.solvivo.paymentlinks.models.ConfigModel;
import com.solvivo.paymentlinks.models.OrderResponseModel;
import com.solvivo.paymentlinks.stub.PaymentServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

/** The game's calls through BridgeAPI against the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BridgeAPI bridge = new BridgeAPI();
    /**
     * Receives the outcome of each init: the string "initialized" on success or the SdkError on
     * failure; each boot() call takes one item.
     */
    private final BlockingQueue<Object> callbacks = new LinkedBlockingQueue<>();
    private PaymentServerStub server;

    /**
     * Only the two init callbacks record anything; the purchase callbacks stay empty because no
     * test here makes a purchase.
     */
    private final ICheckoutPurchase purchase = new ICheckoutPurchase() {
        public void onInitializeFailed(SdkError sdkError) { callbacks.add(sdkError); }
        public void onInitialized() { callbacks.add("initialized"); }
        public void onPurchaseCanceled(SdkError sdkError, OrderResponseModel orderResponse) { }
        public void onPurchaseFailed(SdkError sdkError, OrderResponseModel orderResponse) { }
        public void onPurchaseSuccess(OrderResponseModel orderResponse) { }
    };

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so its recorded events and logs start empty.
        server = new PaymentServerStub();
        server.addKey("pk_info", "info");
        server.addKey("pk_warning", "warning");
        // Points the boot base URL at the local server by giving the app's manifest meta-data a
        // fresh Bundle through the package manager shadow.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.solvivo.paymentlinks.BOOT_BASE_URL", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Init runs asynchronously. The network callbacks are fired after init so that the callback
     * the SDK registers is among them. The poll waits up to 10 s and returns null on timeout,
     * which then fails the caller's assertion.
     */
    private Object boot(String key, String environment) throws Exception {
        bridge.init(app, new ConfigModel(key, environment), purchase);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        Object callback = callbacks.poll(10, TimeUnit.SECONDS);
        Thread.sleep(500); // the boot ends after its callback, when the crash logs are sent
        return callback;
    }

    /**
     * Checks the supplier every 100 ms, at most 50 times (about 5 s), until it holds at least size
     * items, then returns the latest list even if it is still short, so that the caller's
     * assertion reports the shortfall.
     */
    private static <T> List<T> await(Supplier<List<T>> received, int size) throws InterruptedException {
        for (int i = 0; i < 50 && received.get().size() < size; i++) {
            Thread.sleep(100);
        }
        return received.get();
    }

    @Test
    public void bootKeepsTheServersSettingsOrReportsTheMappedError() throws Exception {
        assertEquals("initialized", boot("pk_info", "sandbox"));
        // The events URL is the server base plus the key plus "/events", kept in ConfigManager's
        // static boot log.
        assertEquals(server.baseUrl() + "/pk_info/events", ConfigManager.bootLog.getEventsUrl());
        // The order-validation retry count of 5 comes from the settings the server returned.
        assertEquals(5, ConfigManager.bootResponse.getSettings().getNetwork().getOrderValidation().getRetry());
        // An unknown key, a blank key and an unknown environment each reach onInitializeFailed
        // with a distinct numeric code; the cast fails if init succeeded instead.
        assertEquals(1007, ((SdkError) boot("pk_unknown", "sandbox")).getCode());
        assertEquals(2002, ((SdkError) boot(" ", "sandbox")).getCode());
        assertEquals(2001, ((SdkError) boot("pk_info", "moon")).getCode());
    }

    @Test
    public void settingsAnswerFromTheBootedController() throws Exception {
        // Even before any boot, setDebugMode changes the session info and returns the new value.
        // Flipping the current value keeps the check meaningful whatever state earlier tests left
        // in the static ConfigManager.
        boolean debug = bridge.setDebugMode(!ConfigManager.INSTANCE.getSessionInfo().isDebugEnabled());
        assertEquals(debug, ConfigManager.INSTANCE.getSessionInfo().isDebugEnabled());
        boot("pk_info", "sandbox");
        assertTrue(bridge.setDebugMode(true));
        assertTrue(bridge.setPortraitOrientationLock(true));
        assertEquals("external", bridge.setBrowserMode("external"));
        // A browser mode that is not recognized falls back to "internal".
        assertEquals("internal", bridge.setBrowserMode("bogus"));
        // Checkout service mode is refused until the foreground-service permission is granted, and
        // accepted after that.
        assertFalse(bridge.setCheckoutServiceMode(true));
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        assertTrue(bridge.setCheckoutServiceMode(true));
        assertTrue(bridge.checkCapabilities());
        assertEquals("2.0.0", bridge.getSdkVersion());
    }

    @Test
    public void queuedAnalyticsEventIsPostedToTheEventsUrlWhenOnline() throws Exception {
        boot("pk_info", "sandbox");
        // The event goes through the analytics queue and is posted because boot has already
        // reported a network; await gives it about 5 s to arrive.
        AnalyticHandler.INSTANCE.sendEvent(new SdkAnalyticsEvent.EventCheckoutOpened("purchase-1"), null);
        String event = await(server::events, 1).get(0);
        // The posted JSON carries the snake_case event name and the purchase id.
        assertTrue(event, event.contains("\"event_name\":\"checkout_opened\"") && event.contains("\"purchase_id\":\"purchase-1\""));
    }

    @Test
    public void logsPassingTheBootSeverityArePostedAndDebugModePrintsThem() throws Exception {
        boot("pk_warning", "sandbox");
        bridge.setDebugMode(true);
        // Of these two logs exactly one is expected on the server, and that one has severity
        // warning.
        Logger.INSTANCE.log(LogEvent.LogBootCallbackSuccess.INSTANCE, null, null, null, null);
        Logger.INSTANCE.log(new LogEvent.LogBrowserModeInvalid("bogus", "internal"), null, null, null, null);
        List<String> logs = await(server::logs, 1);
        // A further pause after the first post lets any second post arrive before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, server.logs().size());
        assertTrue(logs.get(0), logs.get(0).contains("\"severity\":\"warning\""));
        // With debug mode on, logs are printed under the AC_Logger tag, including the success log
        // that the server did not receive.
        assertTrue(ShadowLog.getLogsForTag("AC_Logger").stream().anyMatch(l -> l.msg.startsWith("Initialization success")));
    }

    @Test
    public void crashRecordsAndTheEngineCrashLogAreSentAfterTheNextBootAndCleared() throws Exception {
        boot("pk_info", "sandbox");
        // The thrown exception's text is written to the log file in app storage.
        ConfigManager.INSTANCE.getCrashHandler().writeLogs(List.of(new IllegalStateException("boom")));
        File file = new File(app.getFilesDir(), "com_solvivo_paymentlinks_logs.ndjson");
        assertTrue(Files.readString(file.toPath()).contains("java.lang.IllegalStateException: boom"));
        // Puts a crash log into the player preferences, and commit() writes it synchronously so it
        // is there before the next boot.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("AC_PAYMENT_LINKS_UNITY_CRASH_LOG", "engine crash").commit();
        // Logs already posted by the first boot are counted, so the wait below looks for at least
        // three new ones.
        int before = server.logs().size();
        assertEquals("initialized", boot("pk_info", "sandbox"));
        List<String> logs = await(server::logs, before + 3);
        // The recorded exception is posted with severity fatal.
        assertTrue(logs.stream().anyMatch(l -> l.contains("boom") && l.contains("\"severity\":\"fatal\"")));
        assertTrue(logs.stream().anyMatch(l -> l.contains("engine crash")));
        // After sending, the crash file is left empty rather than deleted, and the preference
        // entry is removed.
        assertEquals("", Files.readString(file.toPath()));
        assertNotNull(app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).getAll());
        assertFalse(app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).contains("AC_PAYMENT_LINKS_UNITY_CRASH_LOG"));
    }
}
