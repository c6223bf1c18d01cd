/*
 * Base of the eight shared phase singletons, which next() links into one loop: night, sunset,
 * evening, dusk, day, morning, twilight, noon, then night again. Each phase stores a start and end
 * time of day, a looping flag and a duration, which PhaseController.configure fills in. Subclasses
 * only choose the successor and whether getProgress tracks them.
 */
package com.quatevo.wallpaper.nature.steering.phase;

import com.quatevo.leengl.solar.TimeOfDay;

public abstract class Phase {

    public final static SunsetPhase sunsetPhase = new SunsetPhase();

    public final static EveningPhase eveningPhase = new EveningPhase();

    public final static DuskPhase duskPhase = new DuskPhase();

    public final static DayPhase dayPhase = new DayPhase();

    public final static MorningPhase morningPhase = new MorningPhase();

    public final static TwilightPhase twilightPhase = new TwilightPhase();

    public final static NoonPhase noonPhase = new NoonPhase();

    public final static NightPhase nightPhase = new NightPhase();

    /**
     * Milliseconds; advanceIfDue waits this long after the last change when the phase does not
     * loop.
     */
    private long duration = 0;

    private TimeOfDay startTime = TimeOfDay.invalid();

    private TimeOfDay endTime = TimeOfDay.invalid();

    /**
     * When true, PhaseController compares the wall clock against the start and end times instead
     * of counting duration.
     */
    private boolean looping = false;

    public abstract boolean isTimeBased();

    public abstract Phase next();

    public void setEndTime(TimeOfDay time) { endTime.copyFrom(time); }

    public void setStartTime(TimeOfDay time) { startTime.copyFrom(time); }

    public void setLooping(boolean flag) { this.looping = flag; }

    public void setDuration(long duration) { this.duration = duration; }

    public TimeOfDay getStartTime() { return startTime; }
    public TimeOfDay getEndTime() { return endTime; }
    public boolean isLooping() { return looping; }

    public long getDuration() { return duration; }

}
