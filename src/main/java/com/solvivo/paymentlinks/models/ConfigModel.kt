/*
 * A serializable pair of a checkout public key and an environment name.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class ConfigModel(
    val checkoutPublicKey: String,
    val environment: String
)
