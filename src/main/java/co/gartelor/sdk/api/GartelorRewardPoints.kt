/*
 * Gives one point amount as raw coins and as two money values.
 */
package co.gartelor.sdk.api

public data class GartelorRewardPoints(
    val coins: Long,
    val inPlayerCurrency: GartelorMoney,
    val inUsd: GartelorMoney,
)
