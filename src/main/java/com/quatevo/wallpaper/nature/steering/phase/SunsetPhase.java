package com.quatevo.wallpaper.nature.steering.phase;

public class SunsetPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.eveningPhase;
    }

    @Override
    public boolean isTimeBased() {
        return false;
    }

}
