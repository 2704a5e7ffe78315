package unnamed

/**
 * Yields every id held by [owner]: the extra ids first, then the set bits of the low mask
 * (from the base), then those of the high mask (from the base plus 64).
 */
internal class SetBitEmitter(private val owner: BitmaskSource) {

    suspend fun SequenceScope<Int>.run() {
        val high = owner.highBits
        val base = owner.base
        val low = owner.lowBits
        val extra = owner.extraIds
        // Extra ids are yielded as given, with no check against the mask bits.
        if (extra != null) {
            for (u in extra) {
                yield(u)
            }
        }
        if (low != 0L) {
            // Bit i maps to base + i. For example, low = 0b101 yields base and base + 2.
            for (i in 0..63) {
                if (low and (1L shl i) != 0L) {
                    yield(base + i)
                }
            }
        }
        if (high == 0L) return else {
            for (z in 0..63) {
                if (high and (1L shl z) != 0L) {
                    yield(base + 64 + z)
                }
            }
        }
    }
}
