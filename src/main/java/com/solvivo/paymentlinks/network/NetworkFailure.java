package com.solvivo.paymentlinks.network;

/**
 * The failures that NetworkFlows.toResult reports; ErrorMappingCollector maps each to an
 * InternalSdkError.
 */
public abstract sealed class NetworkFailure permits ConnectivityError, HttpStatusError, ParseFailure, TimeoutError, UnknownError {
}
