/*
 * Immutable holder of three long values, each set once by the constructor.
 */
package unnamed;

public final class LongTriple {
    public final long first;
    public final long second;
    public final long third;

    public LongTriple(long x, long y, long z) {
        this.first = x;
        this.second = y;
        this.third = z;
    }
}
