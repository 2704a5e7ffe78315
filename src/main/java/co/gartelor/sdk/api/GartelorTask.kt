/*
 * Immutable task record; progress and rewardDropsAt default to null when absent.
 */
package co.gartelor.sdk.api

data class GartelorTask(
    val id: String,
    val kind: String,
    val title: String,
    val reward: GartelorRewardPoints,
    val progress: GartelorTaskProgress? = null,
    val rewardDropsAt: String? = null,
)
