/*
 * Launches a LifecycleTasks task on the owner's scope, with one task code per caseIndex: 0 gives 2, 1
 * gives 4, 2 gives 8, and any other index gives 9. Each call starts a new coroutine and returns
 * without waiting.
 */
package unnamed

import kotlinx.coroutines.launch

class PageRequestLauncher(
    val owner: GartelorController,
    val caseIndex: Int
) : () -> Unit {
    override operator fun invoke() {
        when (caseIndex) {
            0 -> with(owner) {
                scope.launch { LifecycleTasks(owner, 2).run() }
            }
            1 -> with(owner) {
                scope.launch { LifecycleTasks(owner, 4).run() }
            }
            2 -> with(owner) {
                scope.launch { LifecycleTasks(owner, 8).run() }
            }
            else -> with(owner) {
                scope.launch { LifecycleTasks(owner, 9).run() }
            }
        }
    }
}
