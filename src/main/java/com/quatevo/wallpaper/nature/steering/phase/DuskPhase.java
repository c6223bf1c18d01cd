/*
 * Phase that is not time based and hands over to dayPhase.
 */
package com.quatevo.wallpaper.nature.steering.phase;

public class DuskPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.dayPhase;
    }

    @Override
    public boolean isTimeBased() {
        return false;
    }

}
