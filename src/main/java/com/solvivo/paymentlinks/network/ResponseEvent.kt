package com.solvivo.paymentlinks.network

/**
 * What a request flow emits: progress with the request, then a success with the decoded data or a
 * failure of type E.
 */
sealed class ResponseEvent<out E, out T>

class ProgressResponse<out E, out T>(@JvmField val request: HttpRequest) : ResponseEvent<E, T>()

class SuccessResponse<out E, out T>(@JvmField val data: T) : ResponseEvent<E, T>()

class FailureResponse<out E, out T>(@JvmField val error: E) : ResponseEvent<E, T>()
