/*
 * Wraps java.lang.Math trigonometry so callers pass and get degrees, with every result cast down
 * to float.
 */
package com.quatevo.leengl.math;

/**
 * Trigonometry in degrees, in and out.
 */
public final class DegreeMath {

    public static float sinDeg(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cosDeg(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    /**
     * A value outside -1..1 gives NaN; acosDeg(0.5f) gives about 60.
     */
    public static float acosDeg(float value) {
        return (float) Math.toDegrees(Math.acos(value));
    }
}
