package com.quatevo.wallpaper.nature.steering.phase;

public class TwilightPhase extends Phase {

    @Override
    public Phase next() {
        return Phase.noonPhase;
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

}
