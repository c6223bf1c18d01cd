/*
 * Time-based phase that hands over to sunsetPhase in the cycle.
 */
package com.quatevo.wallpaper.nature.steering.phase;

public class NightPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.sunsetPhase;
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

}
