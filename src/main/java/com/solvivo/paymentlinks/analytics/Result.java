/*
 * Common base for validation outcomes such as ConfigFailure and ResultSuccess.
 */
package com.solvivo.paymentlinks.analytics;

public abstract class Result {
}
