/*
 * Turns an order response DTO into a serializable model whose fields are all non-null, filling
 * missing values with zero or empty strings. Two internal constructors do this mapping and differ
 * only in how the session token falls back. In both, purchaseId takes a non-blank DTO value first,
 * then the caller's default, then an empty string.
 */
package com.solvivo.paymentlinks.models

import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO
import com.solvivo.paymentlinks.network.data.dto.response.toProducts
import kotlinx.serialization.Serializable

@Serializable
data class OrderResponseModel(
    val date: Long,
    val sessionToken: String,
    val offerName: String,
    val offerSku: String,
    val items: List<Product>,
    val price: Int,
    val currency: String,
    val customerId: String,
    val customerCountry: String,
    val paymentMethodName: String,
    val orderId: String,
    val purchaseId: String,
) {
    /**
     * The session id is copied as given, so a blank but non-null id is kept. A purchaseId of "  "
     * with default "P1" becomes "P1".
     */
    internal constructor(
        dto: OrderResponseDTO,
        defaultPurchaseId: String? = null
    ) : this(
        date = dto.date?.toLong() ?: 0L,
        sessionToken = dto.sessionId ?: "",
        offerName = dto.bundleName ?: "",
        offerSku = dto.bundleSKU ?: "",
        items = dto.products.toProducts(),
        price = dto.totalSum?.toInt() ?: 0,
        currency = dto.totalSumCurrency ?: "",
        customerId = dto.userId ?: "",
        customerCountry = dto.userCountry ?: "",
        paymentMethodName = dto.paymentMethodName ?: "",
        orderId = dto.orderId ?: "",
        purchaseId = dto.purchaseId.takeUnless { it.isNullOrBlank() } ?: defaultPurchaseId ?: ""
    )

    /**
     * Passing three arguments selects this overload. Here a null or blank session id is replaced
     * by defaultSessionToken, unlike the constructor above.
     */
    internal constructor(
        dto: OrderResponseDTO,
        defaultPurchaseId: String?,
        defaultSessionToken: String
    ) : this(
        date = dto.date?.toLong() ?: 0L,
        sessionToken = dto.sessionId.takeIf { !it.isNullOrBlank() } ?: defaultSessionToken,
        offerName = dto.bundleName ?: "",
        offerSku = dto.bundleSKU ?: "",
        items = dto.products.toProducts(),
        price = dto.totalSum?.toInt() ?: 0,
        currency = dto.totalSumCurrency ?: "",
        customerId = dto.userId ?: "",
        customerCountry = dto.userCountry ?: "",
        paymentMethodName = dto.paymentMethodName ?: "",
        orderId = dto.orderId ?: "",
        purchaseId = dto.purchaseId.takeUnless { it.isNullOrBlank() } ?: defaultPurchaseId ?: ""
    )
}
