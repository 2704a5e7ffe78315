/*
 * Checks the payment SDK's rules one at a time, without a full boot: config validation, how boot
 * HTTP failures map to SDK errors, the network observer's connected state, retry counts against a
 * loopback HTTP server, and crash-log JSON round trips. Each test builds its own objects. The
 * retry test starts a JDK HttpServer on a free port and counts requests in one AtomicInteger that
 * it resets between cases, so the order of its three calls matters. The tests run under
 * Robolectric so the ConnectivityManager shadow can deliver network callbacks by hand.
 */
package com.solvivo.paymentlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.solvivo.paymentlinks.analytics.ConfigFailure;
import com.solvivo.paymentlinks.analytics.ConfigValidator;
import com.solvivo.paymentlinks.analytics.CrashLog;
import com.solvivo.paymentlinks.analytics.CrashLogSerializer;
import com.solvivo.paymentlinks.analytics.NetworkObserver;
import com.solvivo.paymentlinks.analytics.ResultSuccess;
import com.solvivo.paymentlinks.callbacks.DefaultHttpExecutor;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.models.ConfigModel;
import com.solvivo.paymentlinks.network.FailureResponse;
import com.solvivo.paymentlinks.network.HttpError;
import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.HttpResult;
import com.solvivo.paymentlinks.network.HttpStatusError;
import com.solvivo.paymentlinks.network.NetworkFlows;
import com.solvivo.paymentlinks.network.ParseFailure;
import com.solvivo.paymentlinks.network.RetryPolicy;
import com.solvivo.paymentlinks.network.SuccessResult;
import com.solvivo.paymentlinks.network.TimeoutError;
import com.solvivo.paymentlinks.polling.BootErrorMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * Validates a config that is expected to fail and returns the error type held by the
     * ConfigFailure; a config that passes makes the cast throw ClassCastException, which fails the
     * calling test.
     */
    private static SdkError configError(String key, String environment) {
        return ((ConfigFailure) ConfigValidator.validateEnvironment(new ConfigModel(key, environment))).error.getType();
    }

    @Test
    public void configNeedsAKnownEnvironmentAndANonBlankKey() {
        // A non-blank key with a known environment yields the single ResultSuccess instance, so
        // identity is checked rather than equality.
        assertSame(ResultSuccess.INSTANCE, ConfigValidator.validateEnvironment(new ConfigModel("pk", "staging")));
        // A key of only whitespace counts as blank even when the environment is valid.
        assertSame(SdkError.BootTokenError.INSTANCE, configError(" ", "production"));
        // An environment outside the accepted set fails even with a valid key.
        assertSame(SdkError.BootEnvironmentError.INSTANCE, configError("pk", "dev"));
    }

    @Test
    public void bootErrorsMapByStatusCode() {
        HttpRequest request = new HttpRequest("GET", "http://127.0.0.1/boot.json", null, null, null, 28);
        BootErrorMapper mapper = new BootErrorMapper();
        // A 404 on the boot file maps to the configuration-file error, while a 403 is only checked
        // for its "HTTP " plus code message.
        assertSame(SdkError.BootConfigurationFile.INSTANCE, mapper.mapHttpError(new HttpStatusError(404, request, "")).getType());
        assertEquals("HTTP 403", mapper.mapHttpError(new HttpStatusError(403, request, "")).getMessage());
        // A 401 maps to a token-validation error carrying "Not Found", so the response body "no"
        // does not reach the error.
        assertEquals(new SdkError.TokenValidationError("Not Found"), mapper.mapHttpError(new HttpStatusError(401, request, "no")).getType());
        assertSame(SdkError.GeneralServerError.INSTANCE, mapper.mapHttpError(new HttpStatusError(502, request, "")).getType());
        // NetworkFlows.toResult turns an HttpError with status 500 into a FailureResponse whose
        // error is a TimeoutError; either cast fails the test if it does not.
        TimeoutError timeout = (TimeoutError) ((FailureResponse) NetworkFlows.toResult(new HttpError(500, request, ""))).error;
        // A timeout maps to ServerError, a different type from the GeneralServerError that a 502
        // gives.
        assertSame(SdkError.ServerError.INSTANCE, mapper.mapTimeout(timeout).getType());
        // A response body that fails to parse is reported as the same configuration-file error as
        // a missing file.
        assertSame(SdkError.BootConfigurationFile.INSTANCE, mapper.mapException(new ParseFailure(request, null, "bad json")).getType());
        // Equal constructor arguments must give equal hash codes, which checks ParseFailure's
        // value semantics.
        assertEquals(new ParseFailure(request, null, "bad json").hashCode(), new ParseFailure(request, null, "bad json").hashCode());
    }

    @Test
    public void theNetworkObserverIsConnectedOnceANetworkIsAvailableBeforeAnyoneCollects() {
        // The observer is created before any network is reported and nothing ever collects from
        // it, so it must register its callback when it is constructed.
        NetworkObserver observer = new NetworkObserver(RuntimeEnvironment.getApplication());
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The shadow returns every registered callback; firing onAvailable on each with a fake
        // network simulates the system reporting a connection.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertTrue(observer.isConnected());
    }

    @Test
    public void serverErrorsAreRetriedUpToMaxAttemptsAndClientErrorsAreNot() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the OS choose a free loopback port; the handler below counts requests on
        // every path in one counter.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int n = requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // "/missing" always answers 404; "/flaky" answers 503 until the third counted request,
            // then 200; any other path always answers 503. The -1 length sends the headers with no
            // body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : path.equals("/flaky") && n >= 3 ? 200 : 503, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Allows three attempts in total, as the request counts below show.
            RetryPolicy threeTries = new RetryPolicy(3, 0L, 0L, 0L, null, null, 64 | 128 | 256);
            // Two 503s and then a 200, so the third attempt succeeds and exactly three requests
            // reach the server; getAndSet(0) resets the count for the next case.
            assertTrue(execute(base + "/flaky", threeTries) instanceof SuccessResult);
            assertEquals(3, requests.getAndSet(0));
            // A 404 comes back as an HttpError after a single request, since client errors are not
            // retried.
            assertEquals(404, ((HttpError) execute(base + "/missing", threeTries)).code);
            assertEquals(1, requests.getAndSet(0));
            // With only two attempts allowed, a path that always answers 503 stops after two
            // requests and returns the last HttpError.
            assertEquals(503, ((HttpError) execute(base + "/down", new RetryPolicy(2, 0L, 0L, 0L, null, null, 64 | 128 | 256))).code);
            assertEquals(2, requests.get());
        } finally {
            // Runs even when an assertion fails, so the port is released; stop(0) does not wait
            // for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Calls the suspending executeWithRetry from Java by passing runBlocking a lambda that
     * forwards its continuation. The Unit serializer is enough because the tests read only the
     * result type and status code, never a body.
     */
    private static HttpResult execute(String url, RetryPolicy policy) throws InterruptedException {
        DefaultHttpExecutor executor = new DefaultHttpExecutor(Json.Default, 5000, 5000);
        HttpRequest request = new HttpRequest("GET", url, null, null, null, 28);
        return (HttpResult) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> executor.executeWithRetry(request, policy, BuiltinSerializersKt.serializer(Unit.INSTANCE), continuation));
    }

    @Test
    public void crashLogRecordRoundTripsAndNeedsBothFields() {
        // The message holds a newline, so the encoder has to escape it.
        CrashLog log = new CrashLog("trace-1", "java.lang.IllegalStateException: boom\nat Game");
        String line = Json.Default.encodeToString(CrashLog.Companion.serializer(), log);
        // The encoded record must stay on one line, so that a file can hold one JSON record per
        // line.
        assertTrue(line, !line.contains("\n"));
        assertEquals(log, Json.Default.decodeFromString(CrashLogSerializer.INSTANCE, line));
        // A record with only "message" is rejected with MissingFieldException, so the other field
        // has no default.
        assertThrows(MissingFieldException.class, () -> Json.Default.decodeFromString(CrashLogSerializer.INSTANCE, "{\"message\":\"m\"}"));
    }
}
