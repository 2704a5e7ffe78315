package com.solvivo.paymentlinks.plugins

import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO
import com.solvivo.paymentlinks.serializers.DeeplinkOrderResponseSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The status of a checkout deeplink ("success", "fail", "cancel" or "parse_error") and the order
 * read from it.
 */
@Serializable(with = DeeplinkOrderResponseSerializer::class)
class DeeplinkOrderResponse(
    @JvmField val status: String,
    @JvmField val orderResponseModel: OrderResponseModel,
) {
    /**
     * Used by DeeplinkOrderResponseSerializer; seenMask must have both bits set.
     */
    @OptIn(InternalSerializationApi::class)
    constructor(seenMask: Int, status: String?, orderResponseModel: OrderResponseModel?) :
        this(status ?: "", orderResponseModel ?: OrderResponseModel(OrderResponseDTO())) {
        if (seenMask and 3 != 3) throwMissingFieldException(seenMask, 3, DeeplinkOrderResponseSerializer.descriptor)
    }

    override fun toString(): String = "DeeplinkOrderResponse(status=$status, orderResponseModel=$orderResponseModel)"
}
