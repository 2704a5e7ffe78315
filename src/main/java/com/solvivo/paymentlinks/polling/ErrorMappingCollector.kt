/*
 * Sits between a flow of network response events and a downstream collector, turning each event's
 * NetworkFailure error type into InternalSdkError. Progress and success events are rebuilt with
 * the same request or data. Each failure is logged and mapped, either by the ErrorMapper or inline
 * for connectivity and unknown errors. Every value received produces exactly one emit downstream,
 * in the same order.
 */
package com.solvivo.paymentlinks.polling

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.ConnectivityError
import com.solvivo.paymentlinks.network.FailureResponse
import com.solvivo.paymentlinks.network.HttpStatusError
import com.solvivo.paymentlinks.network.NetworkFailure
import com.solvivo.paymentlinks.network.ParseFailure
import com.solvivo.paymentlinks.network.ProgressResponse
import com.solvivo.paymentlinks.network.ResponseEvent
import com.solvivo.paymentlinks.network.SuccessResponse
import com.solvivo.paymentlinks.network.TimeoutError
import com.solvivo.paymentlinks.network.UnknownError
import kotlinx.coroutines.flow.FlowCollector
import java.net.UnknownHostException

/**
 * Collector that maps network failures to internal SDK errors
 */
internal class ErrorMappingCollector<T>(
    private val downstream: FlowCollector<ResponseEvent<InternalSdkError, T>>,
    private val errorMapper: ErrorMapper
) : FlowCollector<ResponseEvent<NetworkFailure, T>> {

    override suspend fun emit(value: ResponseEvent<NetworkFailure, T>) {
        val mapped = when (value) {
            is ProgressResponse -> ProgressResponse<InternalSdkError, T>(value.request)
            is SuccessResponse -> SuccessResponse<InternalSdkError, T>(value.data)
            is FailureResponse -> {
                val failure = value.error
                // Every failure is logged before mapping, whatever its kind.
                Logger.log(tag = "BaseUseCase.mapRequestFailure", message = failure.toString())
                FailureResponse(
                    when (failure) {
                        is TimeoutError -> errorMapper.mapTimeout(failure)
                        is ParseFailure -> errorMapper.mapException(failure)
                        is HttpStatusError -> errorMapper.mapHttpError(failure)
                        is ConnectivityError -> {
                            // An unresolved host while the network observer reports a connection
                            // maps to ServiceUnavailable; an unresolved host offline, or any other
                            // cause, maps to NoInternetConnection.
                            val sdkError = when (failure.cause) {
                                is UnknownHostException -> {
                                    if (ConfigManager.networkObserver.isConnected)
                                        SdkError.ServiceUnavailable
                                    else SdkError.NoInternetConnection
                                }

                                else -> {
                                    SdkError.NoInternetConnection
                                }
                            }

                            // The fallback text applies to both error types when the cause has no
                            // message, including ServiceUnavailable.
                            InternalSdkError(
                                type = sdkError,
                                message = failure.cause.message ?: "No internet connection",
                                cause = failure.cause
                            )
                        }

                        is UnknownError -> InternalSdkError(
                            SdkError.UnknownError,
                            failure.message,
                            failure.cause
                        )
                    }
                )
            }

        }
        // This suspends until the downstream collector has handled the mapped event.
        downstream.emit(mapped)
    }
}
