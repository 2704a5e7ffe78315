package com.solvivo.paymentlinks.network;

/**
 * Outcome of one HTTP exchange as DefaultHttpExecutor returns it: SuccessResult, HttpError,
 * ParseError or NetworkError. NetworkFlows.toResult turns it into a ResponseEvent.
 */
public abstract class HttpResult<T> {
}
