/*
 * clamp(5, 0, 1) is 1; when min exceeds max, min wins.
 */
package com.quatevo.leengl.util;

public final class MathUtil {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
