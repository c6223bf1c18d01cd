/*
 * Phase that is not time based and hands over to nightPhase.
 */
package com.quatevo.wallpaper.nature.steering.phase;

public class NoonPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.nightPhase;
    }

    @Override
    public boolean isTimeBased() {
        return false;
    }

}
