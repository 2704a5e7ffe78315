package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Looper;

import com.solvivo.paymentlinks.BridgeAPI;
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserPlugin;
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase;
import com.solvivo.paymentlinks.models.ConfigModel;
import com.solvivo.paymentlinks.models.OrderResponseModel;
import com.solvivo.paymentlinks.stub.PaymentServerStub;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * BridgeAPI.init key environment (a key "" is blank), BridgeAPI.setBrowserMode mode,
 * setCheckoutServiceMode, setDebugMode, setPortraitOrientationLock true|false, checkCapabilities,
 * registerPlugin external|chrome_tab, getSdkVersion: prints what comes back, each ICheckoutPurchase
 * callback, and what the payment stand-in received meanwhile. The stand-in knows the key pk_demo_known.
 */
class PaymentCalls implements Example.Calls {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BridgeAPI bridge = new BridgeAPI();
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    private PaymentServerStub server;
    private int eventsShown;
    private int logsShown;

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
                String[] words = args.trim().split("\\s+");
                bridge.init(app, new ConfigModel(words[0].replace("\"", ""), words.length > 1 ? words[1] : ""), purchase);
                reportNetworkAvailable();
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
        shadowOf(app).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE);
        server = new PaymentServerStub();
        server.addKey("pk_demo_known", "info");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("com.solvivo.paymentlinks.BOOT_BASE_URL", server.baseUrl());
    }

    /** Does the system's part: tells the registered network callbacks that a network is up. */
    private void reportNetworkAvailable() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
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
            int now = server.events().size() + server.logs().size();
            if (now == seen) {
                break;
            }
            seen = now;
            Thread.sleep(500);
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
    }
}
