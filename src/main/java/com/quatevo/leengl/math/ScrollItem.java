/*
 * A mutable 2D point; every factory returns a new instance, so moving one point never moves
 * another.
 */
package com.quatevo.leengl.math;

/**
 * A point on a track or a plane, with public coordinates that movers change in place.
 */
public class ScrollItem {

    public float x;
    public float y;

    public ScrollItem() {
    }

    public ScrollItem(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The item handed out where nothing holds a place. */
    public static ScrollItem empty() {
        // Both coordinates start at 0, as Java zeroes float fields.
        return new ScrollItem();
    }

    public static ScrollItem origin() {
        return new ScrollItem(0.0f, 0.0f);
    }

    public static ScrollItem zero() {
        return new ScrollItem(0.0f, 0.0f);
    }

    /**
     * Straight-line distance; hypot squares without overflow, and (0, 0) to (3, 4) gives 5.
     */
    public float distanceTo(ScrollItem other) {
        return (float) Math.hypot(other.x - x, other.y - y);
    }
}
