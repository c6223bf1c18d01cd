/*
 * Time-based phase that hands over to morningPhase.
 */
package com.quatevo.wallpaper.nature.steering.phase;

public class DayPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.morningPhase;
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

}
