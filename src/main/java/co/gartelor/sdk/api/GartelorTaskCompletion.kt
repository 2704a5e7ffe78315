/*
 * Pairs a completion id with the completed task record it refers to.
 */
package co.gartelor.sdk.api

data class GartelorTaskCompletion(
    val id: String,
    val task: GartelorCompletedTask,
)
