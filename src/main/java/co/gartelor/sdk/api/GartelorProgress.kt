/*
 * Captures a player's reward state at one time: point balance and earnings, plus tasks split into
 * pending, completed and expired lists.
 */
package co.gartelor.sdk.api

public data class GartelorProgress(
    val id: String,
    val timestamp: String,
    val username: String? = null,
    val balance: GartelorRewardPoints,
    val earned: GartelorRewardPoints,
    val pending: List<GartelorTask>,
    val completed: List<GartelorCompletedTask>,
    val expired: List<GartelorTask>,
)
