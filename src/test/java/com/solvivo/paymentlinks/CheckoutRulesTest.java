/*
 * Tests the rules under the checkout: which browser mode a checkout opens in, how its URL is built
 * and validated, how return deeplinks parse, how the order is polled after the player returns, and
 * how HTTP failures map to SDK errors. It inherits the host's setup, so each test starts with an
 * initialized bridge, a fresh payment server and an empty callbacks queue. Most tests go through
 * open, launch, page and back and then read one callback string of the form outcome:code. The
 * present helper swaps the boot's presentation settings between steps, so the assertions inside a
 * test depend on their order.
 */
package com.solvivo.paymentlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.TrustedWebUtils;

import com.solvivo.paymentlinks.browser.BrowserEnforcement;
import com.solvivo.paymentlinks.config.ConfigManager;
import com.solvivo.paymentlinks.constants.BrowserMode;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserPlugin;
import com.solvivo.paymentlinks.models.OrderResponseModel;
import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.HttpStatusError;
import com.solvivo.paymentlinks.network.TimeoutError;
import com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO;
import com.solvivo.paymentlinks.network.data.dto.response.ValidationsDTO;
import com.solvivo.paymentlinks.polling.ValidateOrderErrorMapper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the checkout rests on: browser choice, URL building, deeplinks, polling, cancel, error mapping. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest extends CheckoutTestHost {
    /**
     * Prefix of every return deeplink; it is the redirectUrl the checkout URL carries, plus the
     * query's question mark.
     */
    private static final String DEEPLINK = "acnative-comjalrorexmerge://action?";

    /**
     * Returns the browser mode of the started CheckoutActivity or, when no activity starts, the
     * failure callback, so one string covers both outcomes.
     */
    private String mode() {
        Intent started = open("p-1");
        return started == null ? callbacks.poll() : started.getStringExtra("checkout_browser_mode");
    }

    @Test
    public void browserFollowsTheServersEnforcementTheGamesModeAndTheDevice() {
        assertEquals("external", mode()); // no browser with a Custom Tabs service
        installBrowser(true);
        // Once the browser offers trusted web activities, the default mode becomes twa.
        assertEquals("twa", mode());
        present(BrowserMode.BROWSER_MODE_CCT, BrowserEnforcement.BROWSER_ENFORCEMENT_INTERNAL, null);
        assertEquals("cct", mode());
        // The cct default takes effect only under internal enforcement; with no enforcement the
        // mode stays twa.
        present(BrowserMode.BROWSER_MODE_CCT, null, null);
        assertEquals("twa", mode());
        // External enforcement overrides a twa default.
        present(BrowserMode.BROWSER_MODE_TWA, BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL, null);
        assertEquals("external", mode());
        present(BrowserMode.BROWSER_MODE_TWA, null, null);
        // The game's session mode of external is honoured when the server enforces nothing.
        ConfigManager.INSTANCE.getSessionInfo().setBrowserMode(BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL);
        assertEquals("external", mode());
        // The session still asks for external while the server enforces internal, and the checkout
        // fails with 4000 even though checkCapabilities reports the internal tab as available.
        present(BrowserMode.BROWSER_MODE_TWA, BrowserEnforcement.BROWSER_ENFORCEMENT_INTERNAL, null);
        assertEquals("failed:4000", mode());
        assertEquals(true, bridge.checkCapabilities()); // the enforced internal tab is there
    }

    @Test
    public void aBrowserWithoutTrustedWebActivitiesGetsACustomTab() {
        installBrowser(false);
        // When the Custom Tabs filter lacks the trusted web activity category, the browser gets a
        // Custom Tab with a session and no launch as a trusted web activity.
        Intent tab = launch(open("p-1"));
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertFalse(tab.hasExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY));
    }

    @Test
    public void aBrowserThatRefusesItsCustomTabsServiceFailsTheCheckoutAndClosesIt() {
        installBrowser(true);
        // The browser's Custom Tabs service cannot be bound, so CheckoutActivity finishes and
        // reports 4000.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        launch(open("p-1"));
        assertTrue(checkout.get().isFinishing());
        assertEquals("failed:4000", callbacks.poll());
    }

    @Test
    public void checkoutUrlCarriesTheReturnAddressOrGoesThroughAnHttpsWrapperAndBadInputFails() {
        // By default the path holds the key, the purchase id and the session token, and the query
        // carries the return deeplink and the client fields.
        Uri url = Uri.parse(open("p-1").getStringExtra("checkout_url"));
        assertEquals("/pk/checkout/p-1/tok-1", url.getPath());
        assertEquals("acnative-comjalrorexmerge://action", url.getQueryParameter("redirectUrl"));
        assertEquals("android external pl_sdk 2.0.0 native", String.join(" ", url.getQueryParameter("platform"),
                url.getQueryParameter("browserType"), url.getQueryParameter("resource"),
                url.getQueryParameter("source_version"), url.getQueryParameter("engine")));
        // With an https wrapper, the checkout URL starts with the wrapper and carries the session
        // token, the https base URL with the server's port, the key, the SDK version, the
        // identifier and the platform as query fields.
        present(BrowserMode.BROWSER_MODE_TWA, null, "https://wrap.example");
        String wrapped = open("p-1").getStringExtra("checkout_url");
        assertTrue(wrapped, wrapped.startsWith("https://wrap.example/?sessionToken=tok-1&url=https://127.0.0.1:"
                + Uri.parse(server.baseUrl()).getPort() + "&checkoutToken=pk&sdkV=2.0.0&identifier=comjalrorexmerge&platform=android&browserType=external"));
        // An http wrapper is rejected with 4002 and no activity starts.
        present(BrowserMode.BROWSER_MODE_TWA, null, "http://wrap.example");
        assertNull(open("p-1"));
        assertEquals("failed:4002", callbacks.poll());
        // A blank in the purchase id, a non-https URL and a blank customer id fail with 8000, 8001
        // and 8002, and the polls read them in that order.
        assertNull(open("p 1", url("p-1", "tok-1"), "player-7"));
        assertNull(open("p-1", "ftp://pay.example/tok-1", "player-7"));
        assertNull(open("p-1", url("p-1", "tok-1"), " "));
        assertEquals("failed:8000 failed:8001 failed:8002", callbacks.poll() + " " + callbacks.poll() + " " + callbacks.poll());
        // A boot without patterns takes any id and URL without blanks.
        present(BrowserMode.BROWSER_MODE_TWA, null, null);
        BootResponseDTO boot = ConfigManager.bootResponse;
        // Only the validations are replaced; the paths and settings from the present call above
        // stay.
        ConfigManager.bootResponse = new BootResponseDTO(boot.getPaths(), boot.getSettings(), new ValidationsDTO(List.of(), List.of()));
        assertNotNull(open("p-1"));
    }

    @Test
    public void deeplinkGivesStatusAndOrderOrAParseError() {
        ExternalBrowserPlugin plugin = new ExternalBrowserPlugin();
        // The products value is URL-encoded JSON whose amount is a string.
        plugin.onDeepLinkReceived(Uri.parse(DEEPLINK + "status=success&orderId=o-1&totalSum=4.99&products="
                + Uri.encode("[{\"name\":\"Gems\",\"sku\":\"gems\",\"amount\":\"100\"}]")));
        OrderResponseModel order = plugin.getDeeplinkResponse().orderResponseModel;
        // totalSum 4.99 reads back through getPrice as 4.
        assertEquals("success o-1 4 gems", plugin.getDeeplinkResponse().status + " " + order.getOrderId() + " "
                + order.getPrice() + " " + order.getItems().get(0).getSku());
        // A missing status, or products that are not a JSON list, both yield parse_error.
        plugin.onDeepLinkReceived(Uri.parse(DEEPLINK + "orderId=o-1&products=%5B%5D"));
        assertEquals("parse_error", plugin.getDeeplinkResponse().status);
        plugin.onDeepLinkReceived(Uri.parse(DEEPLINK + "status=success&products=gems"));
        assertEquals("parse_error", plugin.getDeeplinkResponse().status);
    }

    @Test
    public void deeplinkStatusDecidesTheOutcomeAndAnUnparsableOneValidatesTheOrder() throws Exception {
        launch(open("p-1"));
        // A deeplink status of success reports success with the purchase id, and fail reports
        // 3003.
        assertEquals("success:p-1", back(DEEPLINK + "status=success&products=%5B%5D"));
        launch(open("p-1"));
        assertEquals("failed:3003", back(DEEPLINK + "status=fail&products=%5B%5D"));
        launch(open("p-2"));
        assertEquals("canceled:3005", back(DEEPLINK + "status=success")); // no order: the page was never opened
        // The first request the server got is the order lookup for p-2, which shows the order was
        // validated when the deeplink could not be used.
        assertTrue(server.requests().toString(), server.requests().get(0).startsWith("GET /pk/orders/p-2/"));
    }

    @Test
    public void validationPollsWhilePendingAndEachEndStateHasItsOutcome() throws Exception {
        // Each order state the server reports after the return maps to one callback;
        // payment_pending stays pending until the retries run out and then ends as canceled with
        // 3000.
        String[][] cases = {{"charge_succeed", "success:p-1"}, {"payment_canceled", "canceled:3002"},
                {"charge_failed", "failed:3003"}, {"payment_pending", "canceled:3000"}};
        for (String[] state : cases) {
            server.state = state[0];
            page(launch(open("p-1")));
            assertEquals(state[0], state[1], back(null));
        }
        // pending: polled as often as the boot's retry allows, then the session is cancelled with its token
        long polls = server.requests().stream().skip(7).filter(request -> request.startsWith("GET /pk/orders/p-1/")).count();
        assertEquals(server.requests().toString(), 5, polls);
        assertEquals("POST /pk/cancel (Bearer tok-1)", server.requests().get(server.requests().size() - 1));
    }

    @Test
    public void aChargeStillPendingTimesOutAndARefusedCancelEndsAsCanceled() throws Exception {
        // charge_pending ends as failed with 3004 once validation times out, unlike
        // payment_pending.
        server.state = "charge_pending";
        page(launch(open("p-1")));
        assertEquals("failed:3004", back(null));
        server.state = "payment_pending";
        page(launch(open("p-2", url("p-2", "tok-2"), "player-7")));
        launch(open("p-2", url("p-2", ""), "player-7")); // a session without a token: the stand-in refuses its cancel
        // Even when the server refuses the cancel, the purchase ends as canceled, with code 1007.
        assertEquals("canceled:1007", back(null));
    }

    @Test
    public void orderValidationHttpErrorsMapToTheirSdkErrors() {
        ValidateOrderErrorMapper mapper = new ValidateOrderErrorMapper();
        // The request URL supplies the environment and the purchase and player path that the
        // mapper copies into its errors.
        HttpRequest request = new HttpRequest("GET", "https://api-sandbox/purchase/p-1/player/u-1", Map.of(), null, null, 24);
        // 400 names the customer from the URL, 403 names the sandbox environment and 404 names the
        // path after purchase/; 401 and 502 map to singletons, which are compared by identity.
        assertEquals(new SdkError.CustomerValidationFailed("u-1"), mapper.mapHttpError(new HttpStatusError(400, request, "")).getType());
        assertSame(SdkError.ProjectValidationFailed.INSTANCE, mapper.mapHttpError(new HttpStatusError(401, request, "")).getType());
        assertEquals(new SdkError.ValidateOrderEnvFailed("sandbox"), mapper.mapHttpError(new HttpStatusError(403, request, "")).getType());
        assertEquals(new SdkError.PurchaseNotFound("p-1/player/u-1"), mapper.mapHttpError(new HttpStatusError(404, request, "")).getType());
        assertSame(SdkError.GeneralServerError.INSTANCE, mapper.mapHttpError(new HttpStatusError(502, request, "")).getType());
        assertSame(SdkError.ValidationOrderTimeout.INSTANCE, mapper.mapTimeout(new TimeoutError(request, "Timeout!")).getType());
    }
}
