/*
 * Guards callers with a single mutex and keeps a count beside it: withLock tries the lock without
 * waiting and tells the block whether it got it, while withExclusiveLock suspends until the lock
 * is held. Count reads and increments do not take the mutex.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex

class LockedCounterFlow(s: String) : LockedCounter {
    private val lock = Mutex()
    private val counter = Counter(0)
    private val flow: Flow<Any?> = flow(block = FlowProducer(2, null, 2))

    override fun getFlow(): Flow<Any?> = flow

    // Runs the block whether or not the lock was free; only a lock taken here is released.
    override suspend fun withLock(
        block: suspend (locked: Boolean) -> Any?,
    ): Any? {
        val locked = lock.tryLock()
        try {
            return block(locked)
        } finally {
            if (locked) lock.unlock()
        }
    }

    override suspend fun withExclusiveLock(block: suspend () -> Any?): Any? {
        // Suspends here until any other holder unlocks.
        lock.lock()
        try {
            return block()
        } finally {
            lock.unlock()
        }
    }

    override suspend fun currentCount(): Int = counter.value.get()

    override suspend fun incrementCount(): Int = counter.value.incrementAndGet()
}
