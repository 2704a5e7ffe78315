/*
 * Hands out the Random held by randomHolder. getRandom throws NullPointerException instead of
 * returning null.
 */
package unnamed;

import java.util.Random;

public final class RandomSource extends PlatformRandom {
    public final LocalValueHolder randomHolder = new LocalValueHolder(1);

    @Override // unnamed.PlatformRandom
    public final Random getRandom() {
        Random random = (Random) this.randomHolder.get();
        random.getClass();
        return random;
    }
}
