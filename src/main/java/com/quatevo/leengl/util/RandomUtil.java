/*
 * One shared Random serves all callers; the int and float forms return values from min up to, but
 * not including, max.
 */
package com.quatevo.leengl.util;

import java.util.Random;

/**
 * Random numbers in half-open ranges: the lower bound can come out, the upper one cannot.
 */
public final class RandomUtil {

    private static final Random random = new Random();

    public static int range(int min, int max) {
        // max must exceed min, or nextInt throws, which also happens when max - min overflows;
        // range(3, 6) gives 3, 4 or 5.
        return min + random.nextInt(max - min);
    }

    public static float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /** A split point strictly inside a period of the given length. */
    public static int jitter(int period) {
        // period must be at least 2; jitter(4) gives 1, 2 or 3.
        return range(1, period);
    }

    public static float randomFloat(float min, float max) {
        return range(min, max);
    }

    public static int randomInt(int count) {
        return random.nextInt(count);
    }

    public static int randomInt(int min, int max) {
        return range(min, max);
    }
}
