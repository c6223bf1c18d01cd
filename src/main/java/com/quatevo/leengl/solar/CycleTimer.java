package com.quatevo.leengl.solar;

import android.os.SystemClock;

import com.quatevo.leengl.util.RandomUtil;

/**
 * A single global cycle shared by all scrollers. Each new period flips the scroll direction.
 */
public final class CycleTimer {
    private static long lastUpdate = 0;
    private static long elapsed;
    private static int period = 0;
    private static int splitPoint;
    private static int direction = -1;
    private static float speedScale = 1.0f;
    private static float minFactor = 0.0f;

    public static void advance() {
        long current = SystemClock.uptimeMillis();
        elapsed = current - lastUpdate;
        // period starts at 0, so the first call starts a cycle at once and turns the initial
        // direction of -1 into +1.
        if (elapsed >= period) {
            lastUpdate = current;

            elapsed = 0;

            // Pick a new random period and split point
            period = RandomUtil.range(90000, 300000);
            splitPoint = RandomUtil.jitter(period);
            // Keeps the ramp-up at least 9000 ms long.
            if (splitPoint < 9000) splitPoint = 9000;

            direction *= -1;
        }
    }

    public static void setSpeed(float speed) {
        speedScale = speed;
    }

    public static float getIntensity() {
        // calculate a ratiometric forcing function to vary the scroll rates over time
        // since the period is random, and split marks the point where ascent transitions to descent
        float impact = elapsed < splitPoint ? (float) elapsed / splitPoint : 1.0f - ((float) (elapsed - splitPoint) / (period - splitPoint));
        // Ramps from 0 to 1 up to the split point, then back to 0 at the end of the period. For
        // example, period 100000, split 40000 and elapsed 70000 give 1 - 30000/60000 = 0.5.
        return Math.max(impact, minFactor) * speedScale;
    }

    public static int getDirection() {
        return direction;
    }

    public static float getSpeed() {
        return speedScale;
    }
}
