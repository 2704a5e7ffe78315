package com.solvivo.paymentlinks.repository

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.network.HttpRequest
import com.solvivo.paymentlinks.network.HttpResult
import com.solvivo.paymentlinks.network.RetryPolicy
import com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO

/**
 * Fetches and decodes boot.json. Before boot there are no connection settings, so the request does
 * not wait for the network; up to three tries, half a second apart, on server or I/O errors.
 */
internal class BootFetcher : suspend (HttpRequest) -> HttpResult<BootResponseDTO> {
    override suspend fun invoke(request: HttpRequest): HttpResult<BootResponseDTO> {
        val policy = RetryPolicy(3, 500L, 0L, 0L, null, null, 64 or 128 or 256)
        Logger.log(tag = "PaymentLinksRepoImpl.getBoot", message = "Executing request: $request. policy: $policy")
        return PaymentLinksRepoImpl.executor.executeWithRetry(request, policy, BootResponseDTO.serializer())
    }
}
