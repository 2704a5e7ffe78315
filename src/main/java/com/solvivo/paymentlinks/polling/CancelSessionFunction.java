/*
 * Builds the flow that posts a session cancellation. The URL joins the base URL and cancel path
 * from the boot response held in ConfigManager. The request carries the repository's default
 * headers plus a bearer token taken from the use-case payload, and a CancelSessionPoster handles
 * the response. CancelSessionUseCase uses this function, so its errors get the base ErrorMapper
 * mapping.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.config.ConfigManager;
import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.NetworkFlows;
import com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO;
import com.solvivo.paymentlinks.network.data.dto.response.PathsDTO;
import com.solvivo.paymentlinks.repository.CancelSessionPoster;
import com.solvivo.paymentlinks.repository.PaymentLinksRepo;
import com.solvivo.paymentlinks.repository.PaymentLinksRepoImpl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.collections.MapsKt;

public final class CancelSessionFunction extends FunctionReferenceImpl
        implements Function1 {

    public CancelSessionFunction() {
        super(
                1,
                PaymentLinksRepoImpl.INSTANCE,
                PaymentLinksRepo.class,
                "cancelSession",
                "cancelSession(Lcom/solvivo/paymentlinks/network/usecase/UseCaseData;)Lkotlinx/coroutines/flow/Flow;",
                0);
    }

    @Override
    public final Object invoke(Object p1) {
        // The payload is cast to String further down, so callers must pass the session token as a
        // String. Any other type fails with ClassCastException.
        UseCaseData data = (UseCaseData) p1;
        BootResponseDTO bootResponse = ConfigManager.bootResponse;
        // ConfigManager.bootResponse and its paths must be set before invoke. They are
        // dereferenced here without a null check.
        String cancelPath = bootResponse.getPaths().getCancelPath();
        StringBuilder builder = new StringBuilder();
        BootResponseDTO currentBootResponse = ConfigManager.bootResponse;
        PathsDTO paths;
        String baseUrl;
        if (currentBootResponse != null && (paths = currentBootResponse.getPaths()) != null) {
            baseUrl = paths.getBaseUrl();
        } else {
            baseUrl = null;
        }
        // The two parts are joined with no separator. For example, base "base/" and path "cancel"
        // give "base/cancel", so any slash must come from the boot values.
        String url = builder.append(baseUrl).append(cancelPath).toString();
        Map headers = PaymentLinksRepoImpl.defaultHeaders();
        Map authorization = Collections.singletonMap("Authorization", "Bearer " + (String) data.payload);
        // MapsKt.plus returns a new map in which this Authorization entry replaces any
        // Authorization key from the defaults.
        Map allHeaders = MapsKt.plus(headers, authorization);
        return NetworkFlows.execute(
                new HttpRequest("POST", url, allHeaders, null, null, 24),
                new CancelSessionPoster(data));
    }
}
