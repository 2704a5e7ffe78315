/*
 * Holds a task's progress as a current value against a target count.
 */
package co.gartelor.sdk.api

data class GartelorTaskProgress(
    val value: Long,
    val target: Long,
)
