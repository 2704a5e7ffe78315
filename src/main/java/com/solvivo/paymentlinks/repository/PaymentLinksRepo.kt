package com.solvivo.paymentlinks.repository

import com.solvivo.paymentlinks.polling.NotChargePendingPredicate
import com.solvivo.paymentlinks.polling.PaymentPendingPredicate
import com.solvivo.paymentlinks.polling.UseCaseData
import kotlinx.coroutines.flow.Flow

/**
 * The payment server's requests that are built from a use case's data.
 */
internal interface PaymentLinksRepo {
    fun buildOrderRequest(
        useCaseData: UseCaseData,
        paymentPendingPredicate: PaymentPendingPredicate,
        notChargePendingPredicate: NotChargePendingPredicate,
    ): Flow<*>?
}
