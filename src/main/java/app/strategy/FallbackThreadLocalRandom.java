package app.strategy;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers from the current thread's ThreadLocalRandom.
 */
public class FallbackThreadLocalRandom extends PlatformRandom {
    public FallbackThreadLocalRandom() {
    }

    /** The upper bitCount bits of a random int, e.g. 0..255 for 8 bits; 0 bits gives 0. */
    @Override
    public int nextBits(int bitCount) {
        return (ThreadLocalRandom.current().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
