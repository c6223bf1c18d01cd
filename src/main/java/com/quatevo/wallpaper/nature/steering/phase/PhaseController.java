/*
 * Holds the one current phase for the whole wallpaper in static state and moves it around the
 * phase loop. advance finds the phase whose time window contains a given time; advanceIfDue steps
 * once by wall clock or by elapsed duration; getProgress reports how far through a time-based
 * phase it is. advance must run before any register or get call, since it is what creates the
 * texture and colour tables.
 */
package com.quatevo.wallpaper.nature.steering.phase;

import com.quatevo.leengl.solar.TimeOfDay;
import com.quatevo.leengl.util.MathUtil;

import java.util.Calendar;
import java.util.Hashtable;

public class PhaseController {

    /**
     * Set only by advance; advanceIfDue and setCurrent leave it untouched.
     */
    private static boolean changed = false;

    private static Phase current;

    /**
     * Time of the last duration-based step; advanceIfDue and getProgress measure from it.
     */
    private static long lastChange;

    private static Hashtable<Phase, float[]> colors;

    private static Hashtable<Phase, String> skyTextures;

    private static Hashtable<Phase, String> nextSkyTextures;

    public static boolean isChanged() {
        return changed;
    }

    public static void advance(TimeOfDay time) {

        // Starting from night makes the search begin at a fixed point of the loop.
        if (current == null)
            current = Phase.nightPhase;

        Phase original = current;

        int steps = 0;

        // The cap of 64 is eight laps of the eight-phase loop, so if no window contains the time
        // the search ends on the phase it began with and changed stays false.
        while (!time.isBetween(current.getStartTime(), current.getEndTime(), true) && steps < 64) {

            steps++;

            current = current.next();

        }

        changed = !original.equals(current);

        if (skyTextures == null)
            skyTextures = new Hashtable<>();

        if (nextSkyTextures == null)
            nextSkyTextures = new Hashtable<>();

        if (colors == null)
            colors = new Hashtable<>();

    }

    public static void setCurrent(Phase phase) {
        current = phase;
    }

    /**
     * Copies the window and flag into the phase and stores end minus start as its duration.
     */
    public static void configure(Phase phase, TimeOfDay start, TimeOfDay end, boolean looping) {

        phase.setStartTime(start);

        phase.setEndTime(end);

        phase.setLooping(looping);

        // A phase that does not loop lasts from its start time to its end time.
        phase.setDuration(TimeOfDay.differenceMillis(end, start));

    }

    public static void registerSkyTextures(Phase phase, String sky, String nextSky) {

        skyTextures.put(phase, sky);

        nextSkyTextures.put(phase, nextSky);

    }

    public static String getSkyTexture() {

        // Returns null when nothing is registered for the current phase.
        if (skyTextures.containsKey(current))
            return skyTextures.get(current);

        return null;

    }

    public static String getNextSkyTexture() {

        if (nextSkyTextures.containsKey(current))
            return nextSkyTextures.get(current);

        return null;

    }

    public static void registerColors(Phase phase, float[] values) {

        colors.put(phase, values);

    }

    public static float[] getColors(Phase phase) {

        if (colors.containsKey(phase))
            return colors.get(phase);

        return null;

    }

    public static float[] getCurrentColors() {

        return getColors(current);

    }

    public static Phase getCurrent() {
        return current;
    }

    /**
     * Looping phases move on as soon as the current clock minute leaves their window; others move
     * on once duration milliseconds have passed since lastChange. At most one step is taken per
     * call, and the result tells whether one was taken.
     */
    public static boolean advanceIfDue(long time) {

        boolean result = false;

        if (current.isLooping()) {

            Calendar c = Calendar.getInstance();

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            TimeOfDay now = new TimeOfDay(hour, minute);

            if (!now.isBetween(current.getStartTime(), current.getEndTime(), true)) {
                current = current.next();
                result = true;
            }

        }
        else {

            // lastChange is updated only here, so looping steps don't reset the duration clock.
            if (time >= lastChange + current.getDuration()) {

                current = current.next();

                lastChange = time;

                result = true;

            }

        }

        return result;

    }

    /**
     * Returns 0 for phases that are not time based.
     */
    public static float getProgress(long time) {

        float progress = 0;

        if (current.isTimeBased()) {

            if (current.isLooping()) {

                Calendar c = Calendar.getInstance();

                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                int millis = c.get(Calendar.MILLISECOND);

                // Milliseconds since midnight; 07:00:00.000 gives 25,200,000.
                long time2 = (hour * 60 * 60 * 1000) +
                        (minute * 60 * 1000) +
                        (second * 1000) + millis;

                long diff = TimeOfDay.differenceMillis(current.getEndTime(), current.getStartTime());

                // If the start's toMillis is 21,600,000 and the window spans 7,200,000, then 07:00
                // gives 3,600,000 / 7,200,000 = 0.5.
                progress = (float) (time2 - current.getStartTime().toMillis()) / diff;

                progress = MathUtil.clamp(progress, 0, 1);

            }
            else {

                progress = (float) (time - lastChange) / current.getDuration();

                progress = MathUtil.clamp(progress, 0, 1);

            }

        }

        return progress;

    }

}
