package com.solvivo.paymentlinks.network;

/**
 * Base of the retry settings that DefaultHttpExecutor.executeWithRetry follows.
 */
public abstract class RetryOption {
}
