/*
 * Builds the flow that posts one analytics event. The payload is serialized to JSON with the
 * repository's Json instance and the AnalyticEventRequestDTO serializer. The request is a POST to
 * the events URL from ConfigManager.bootLog with the default headers, and an AnalyticsEventPoster
 * handles the response. PostAnalyticsEventUseCase uses this function with the default error
 * mapping.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.config.ConfigManager;
import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.NetworkFlows;
import com.solvivo.paymentlinks.models.BootLogModel;
import com.solvivo.paymentlinks.network.data.dto.request.AnalyticEventRequestDTO;
import com.solvivo.paymentlinks.repository.AnalyticsEventPoster;
import com.solvivo.paymentlinks.repository.PaymentLinksRepo;
import com.solvivo.paymentlinks.repository.PaymentLinksRepoImpl;

import java.util.Map;

import kotlinx.serialization.json.Json;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class PostAnalyticsEventFunction extends FunctionReferenceImpl
        implements Function1 {

    public PostAnalyticsEventFunction() {
        super(
                1,
                PaymentLinksRepoImpl.INSTANCE,
                PaymentLinksRepo.class,
                "postAnalyticsEvent",
                "postAnalyticsEvent(Lcom/solvivo/paymentlinks/network/usecase/UseCaseData;)Lkotlinx/coroutines/flow/Flow;",
                0);
    }

    @Override
    public final Object invoke(Object p1) {
        // The payload must be an AnalyticEventRequestDTO. The cast in the encode call fails with
        // ClassCastException otherwise.
        UseCaseData data = (UseCaseData) p1;
        BootLogModel bootLogModel = ConfigManager.bootLog;
        // ConfigManager.bootLog must already be set. If it is null, this line throws
        // NullPointerException.
        String eventsUrl = bootLogModel.getEventsUrl();
        // Unlike the log post, this request sends the repository's default headers.
        Map headers = PaymentLinksRepoImpl.defaultHeaders();
        String body = PaymentLinksRepoImpl.INSTANCE.getJson()
                .encodeToString(
                        AnalyticEventRequestDTO.Companion.serializer(),
                        (AnalyticEventRequestDTO) data.payload);
        return NetworkFlows.execute(
                new HttpRequest("POST", eventsUrl, headers, body, null, 16),
                new AnalyticsEventPoster(data));
    }
}
