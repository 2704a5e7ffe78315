package com.solvivo.paymentlinks.repository

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.network.HttpError
import com.solvivo.paymentlinks.network.HttpRequest
import com.solvivo.paymentlinks.network.HttpResult
import com.solvivo.paymentlinks.network.NetworkError
import com.solvivo.paymentlinks.polling.UseCaseData
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import com.solvivo.paymentlinks.network.data.dto.response.CancelSessionResponseDTO
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds

/**
 * Posts a cancel-session request under the order-validation retry policy and always returns an
 * HttpResult; a timeout is turned into a result rather than thrown.
 */
internal class CancelSessionPoster(private val cancelData: UseCaseData) : suspend (HttpRequest) -> HttpResult<CancelSessionResponseDTO> {

    override suspend fun invoke(request: HttpRequest): HttpResult<CancelSessionResponseDTO> {
        Logger.log(tag = "PaymentLinksRepoImpl.cancelSession", message = "Cancelling session: $cancelData")
        val exec = PaymentLinksRepoImpl.executor
        val policy = PaymentLinksRepoImpl.toRequestPolicy(PaymentLinksRepoImpl.getOrderValidation())
        Logger.log(tag = "DefaultHttpExecutor.execute", message = "Executing request: $request. policy: $policy")
        return try {
            // timeoutMs bounds the whole execute call. On expiry it is cancelled, and the catch
            // below maps the TimeoutCancellationException to a result.
            withTimeout(policy.timeoutMs.milliseconds) {
                exec.executeWithRetry(request, policy, CancelSessionResponseDTO.serializer())
            }
        } catch (e: TimeoutCancellationException) {
            // A timeout without connectivity is reported as a network failure
            if (policy.observeNetwork && !ConfigManager.networkObserver.isConnected) {
                NetworkError(request, IOException("Timeout reached! No internet!"))
            } else {
                // With connectivity present, or with the check turned off, a timeout is reported
                // as a 500.
                HttpError(500, request, "Timeout!")
            }
        }
    }

}
