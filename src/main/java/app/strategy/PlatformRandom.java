package app.strategy;

import kotlin.random.Random;

/**
 * The platform's default source of random numbers.
 */
public abstract class PlatformRandom extends Random {
}
