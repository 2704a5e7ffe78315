/*
 * Runs the order-status request under a retry policy built from the boot's order-validation
 * settings and the two pending predicates. The whole retrying call is bounded by the policy's
 * timeout. On expiry, the result is a NetworkError when connectivity is observed and absent, and
 * an HttpError with status 500 otherwise.
 */
package com.solvivo.paymentlinks.repository

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.network.HttpError
import com.solvivo.paymentlinks.network.HttpRequest
import com.solvivo.paymentlinks.network.HttpResult
import com.solvivo.paymentlinks.network.NetworkError
import com.solvivo.paymentlinks.network.RetryPolicy
import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO
import com.solvivo.paymentlinks.polling.NotChargePendingPredicate
import com.solvivo.paymentlinks.polling.PaymentPendingPredicate
import com.solvivo.paymentlinks.polling.UseCaseData
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds

/**
 * Gets the order state under the boot's order-validation settings, polling while the order is
 * pending; like the posters, a timeout is turned into a result rather than thrown.
 */
internal class OrderRequestHandler(
    private val orderData: UseCaseData,
    private val paymentPendingPredicate: PaymentPendingPredicate,
    private val notChargePendingPredicate: NotChargePendingPredicate,
) : suspend (HttpRequest) -> HttpResult<OrderResponseDTO> {

    override suspend fun invoke(request: HttpRequest): HttpResult<OrderResponseDTO> {
        Logger.log(tag = "PaymentLinksRepoImpl.getOrder", message = "Validating order: $orderData")
        val dto = PaymentLinksRepoImpl.getOrderValidation()
        // With no current connection, the network timeout falls back to 0.
        val networkTimeout = (PaymentLinksRepoImpl.currentConnection()?.networkTimeout ?: 0).toLong()
        val policy = RetryPolicy(dto.retry, dto.rate.toLong(), dto.timeout.toLong(), networkTimeout, paymentPendingPredicate, notChargePendingPredicate, 0)
        return try {
            // The timeout covers every retry together, not each attempt. A timeoutMs of 0 or less
            // makes withTimeout throw at once, so the catch below returns a timeout result without
            // sending anything.
            withTimeout(policy.timeoutMs.milliseconds) {
                PaymentLinksRepoImpl.executor.executeWithRetry(request, policy, OrderResponseDTO.serializer())
            }
        } catch (e: TimeoutCancellationException) {
            // With observing off, even an offline device gets the 500 result.
            if (policy.observeNetwork && !ConfigManager.networkObserver.isConnected) {
                NetworkError(request, IOException("Timeout reached! No internet!"))
            } else {
                HttpError(500, request, "Timeout!")
            }
        }
    }
}
