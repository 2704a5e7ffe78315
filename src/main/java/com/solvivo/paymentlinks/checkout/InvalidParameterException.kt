package com.solvivo.paymentlinks.checkout

/**
 * A controller call made in a state that does not allow it, e.g. before boot.
 */
internal class InvalidParameterException(message: String, cause: Throwable) : IllegalStateException(message, cause)
