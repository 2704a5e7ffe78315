/*
 * Builds the flow that posts one log event. The payload is serialized with the LogEventRequestDTO
 * serializer through the repository's Json instance. The request is a POST to the log URL taken
 * from ConfigManager.bootLog, and a LogEventPoster handles the response. PostLogEventUseCase uses
 * this function with the default error mapping.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.config.ConfigManager;
import com.solvivo.paymentlinks.network.HttpRequest;
import com.solvivo.paymentlinks.network.NetworkFlows;
import com.solvivo.paymentlinks.models.BootLogModel;
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO;
import com.solvivo.paymentlinks.repository.LogEventPoster;
import com.solvivo.paymentlinks.repository.PaymentLinksRepo;
import com.solvivo.paymentlinks.repository.PaymentLinksRepoImpl;

import kotlinx.serialization.json.Json;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class PostLogEventFunction extends FunctionReferenceImpl
        implements Function1 {

    public PostLogEventFunction() {
        super(
                1,
                PaymentLinksRepoImpl.INSTANCE,
                PaymentLinksRepo.class,
                "postLogEvent",
                "postLogEvent(Lcom/solvivo/paymentlinks/network/usecase/UseCaseData;)Lkotlinx/coroutines/flow/Flow;",
                0);
    }

    @Override
    public final Object invoke(Object p1) {
        // The payload must be a LogEventRequestDTO, or the cast before encoding throws
        // ClassCastException.
        UseCaseData data = (UseCaseData) p1;
        BootLogModel bootLogModel = ConfigManager.bootLog;
        // ConfigManager.bootLog must already be set. If it is null, this line throws
        // NullPointerException.
        String logUrl = bootLogModel.getLogUrl();
        String body = PaymentLinksRepoImpl.INSTANCE.getJson()
                .encodeToString(
                        LogEventRequestDTO.Companion.serializer(),
                        (LogEventRequestDTO) data.payload);
        // No headers map is given here, unlike the analytics post, which passes defaultHeaders().
        return NetworkFlows.execute(
                new HttpRequest("POST", logUrl, null, body, null, 20),
                new LogEventPoster(data));
    }
}
