/*
 * Time-based phase that hands over to duskPhase in the cycle.
 */
package com.quatevo.wallpaper.nature.steering.phase;

public class EveningPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.duskPhase;
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

}
