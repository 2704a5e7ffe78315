/*
 * Runs the checkout end to end through BridgeAPI: openCheckout starts CheckoutActivity, which
 * opens the checkout URL in a browser, and the player's return, with or without a deeplink,
 * finishes it with one purchase callback. Each test chains the host's open, launch, page and back
 * steps in that order, since each step works on the intent or activity the one before produced.
 * Besides the plain flow, the tests check how the deeplink resolves, that the activity survives
 * recreation, that a plain return validates the order, that CheckoutService runs in the foreground
 * and that analytics events reach the server.
 */
package com.solvivo.paymentlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.browser.customtabs.TrustedWebUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The game's checkout through BridgeAPI, CheckoutActivity and CheckoutService against the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends CheckoutTestHost {
    @Test
    public void openCheckoutStartsCheckoutActivityWhichOpensTheCheckoutUrlInTheBrowser() {
        installBrowser(true);
        Intent started = open("p-1");
        assertEquals(CheckoutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("twa", started.getStringExtra("checkout_browser_mode"));
        String url = started.getStringExtra("checkout_url");
        Intent browser = launch(started);
        // The intent must target the browser package that installBrowser registered and pass the
        // TWA flag and the URL unchanged.
        assertEquals("com.example.browser", browser.getPackage());
        assertTrue(browser.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false));
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void theDeeplinkOfTheStandInsPageReachesTheRunningCheckoutActivity() throws Exception {
        installBrowser(true);
        // page returns the Location header the server redirects to, which is the return deeplink.
        String deeplink = page(launch(open("p-1")));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The deeplink has to resolve to CheckoutActivity itself, or the browser's redirect would
        // reach no activity.
        assertEquals(CheckoutActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The deeplink from the page ends the purchase as canceled with 3002.
        assertEquals("canceled:3002", back(deeplink));
    }

    @Test
    public void aCheckoutActivityRecreatedDuringTheCheckoutStaysOpenForTheDeeplink() {
        installBrowser(true);
        launch(open("p-1"));
        // If recreation finished the activity, the checkout would end before the deeplink could
        // arrive.
        checkout.recreate();
        assertFalse(checkout.get().isFinishing());
    }

    @Test
    public void aReturnWithoutDeeplinkValidatesTheOrderAndAPaidOrderSucceeds() throws Exception {
        page(launch(open("p-1")));
        // The state is set after the page load, so the order lookup made on the return sees
        // charge_succeed.
        server.state = "charge_succeed";
        assertEquals("success:p-1", back(null));
        // The second request is the order lookup for the player, with the Android platform in its
        // query.
        assertTrue(server.requests().get(1), server.requests().get(1).startsWith("GET /pk/orders/p-1/player/player-7?platform=Android"));
    }

    @Test
    public void checkoutServiceRunsInTheForegroundWhileTheCheckoutRuns() throws Exception {
        // The permission is granted before the service mode is turned on, and turning it on is
        // expected to succeed.
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        assertTrue(bridge.setCheckoutServiceMode(true));
        ComponentName name = new ComponentName(app, CheckoutService.class);
        ServiceController<CheckoutService> service = Robolectric.buildService(CheckoutService.class);
        // Binding to CheckoutService is routed to a Robolectric-built instance, so the checkout
        // gets that instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CheckoutService.class), name, service.get().onBind(null));
        Intent browser = launch(open("p-1"));
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(intent -> name.equals(intent.getComponent())));
        // Robolectric only records started services, so the service is created and started by
        // hand.
        CheckoutService running = service.create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The service is expected to run in the foreground with notification id 3000 and the
        // short-service type.
        assertEquals(3000, shadowOf(running).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE, running.getForegroundServiceType());
        assertNotNull(running.getServiceHolder());
        back(page(browser));
        // Returning from the checkout stops the service.
        assertEquals(name, shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void checkoutOpenedClosedAndPaymentStatusGoTheAnalyticsPath() throws Exception {
        bridge.setBrowserMode("external");
        back(page(launch(open("p-1"))));
        for (String name : List.of("checkout_opened", "checkout_closed", "payment_status")) {
            // Events are sent asynchronously, so each name is waited for through up to 50 tries of
            // 100 ms, about 5 s.
            for (int i = 0; i < 50 && server.events().stream().noneMatch(e -> e.contains("\"event_name\":\"" + name + "\"")); i++) {
                Thread.sleep(100);
            }
            assertTrue(name + " in " + server.events(), server.events().stream().anyMatch(e -> e.contains("\"event_name\":\"" + name + "\"")));
        }
    }
}
