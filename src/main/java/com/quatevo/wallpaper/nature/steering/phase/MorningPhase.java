/*
 * Phase that is not time based and hands over to twilightPhase.
 */
package com.quatevo.wallpaper.nature.steering.phase;

public class MorningPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.twilightPhase;
    }

    @Override
    public boolean isTimeBased() {
        return false;
    }


}
