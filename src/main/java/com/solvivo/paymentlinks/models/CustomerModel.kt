/*
 * A serializable customer id and email, both reassignable after construction.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomerModel(
    var id: String,
    var email: String,
)
