/*
 * Tests how PhaseController steps through phases set by time of day, how it reports progress
 * within a phase, and the timed mode of a phase that does not loop. Its state is static: configure
 * sets a phase's start, end and looping flag, setCurrent picks the phase, and advance,
 * advanceIfDue and getProgress read both, so each test sets up what it relies on, and the last one
 * puts dayPhase back to looping.
 */
package com.quatevo.wallpaper.nature.steering.phase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.solar.TimeOfDay;

import org.junit.Test;

import java.util.Calendar;

public class PhaseControllerTest {

    /**
     * Eight ranges, each ending where the next starts, cover the whole day; noonPhase runs across
     * midnight, from 22:00 to 8:00.
     */
    private static void configureDay() {
        PhaseController.configure(Phase.nightPhase, new TimeOfDay(8, 0), new TimeOfDay(8, 40), true);
        PhaseController.configure(Phase.sunsetPhase, new TimeOfDay(8, 40), new TimeOfDay(9, 20), true);
        PhaseController.configure(Phase.eveningPhase, new TimeOfDay(9, 20), new TimeOfDay(10, 0), true);
        PhaseController.configure(Phase.duskPhase, new TimeOfDay(10, 0), new TimeOfDay(20, 0), true);
        PhaseController.configure(Phase.dayPhase, new TimeOfDay(20, 0), new TimeOfDay(20, 40), true);
        PhaseController.configure(Phase.morningPhase, new TimeOfDay(20, 40), new TimeOfDay(21, 20), true);
        PhaseController.configure(Phase.twilightPhase, new TimeOfDay(21, 20), new TimeOfDay(22, 0), true);
        PhaseController.configure(Phase.noonPhase, new TimeOfDay(22, 0), new TimeOfDay(8, 0), true);
    }

    @Test
    public void advanceStopsAtThePhaseHoldingTheTime() {
        configureDay();
        PhaseController.setCurrent(Phase.nightPhase);
        // From night, 12:00 moves through sunset and evening and stops at dusk (10:00 to 20:00), a
        // change.
        PhaseController.advance(new TimeOfDay(12, 0));
        assertSame(Phase.duskPhase, PhaseController.getCurrent());
        assertTrue(PhaseController.isChanged());
        // 19:59 is still inside dusk, so the phase stays and isChanged is false.
        PhaseController.advance(new TimeOfDay(19, 59));
        assertSame(Phase.duskPhase, PhaseController.getCurrent());
        assertFalse(PhaseController.isChanged());
        // past midnight the cycle wraps round to the night
        PhaseController.advance(new TimeOfDay(2, 0));
        assertSame(Phase.noonPhase, PhaseController.getCurrent());
    }

    @Test
    public void progressIsTheShareOfTheLoopingPhaseGoneBy() {
        Calendar now = Calendar.getInstance();
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Start is 20 minutes before now, clamped at midnight; at 14:30:30 it is 14:10, and 20.5
        // of 40 minutes gives 0.5125.
        int startMinute = Math.max(0, minuteOfDay - 20);
        TimeOfDay start = new TimeOfDay(startMinute / 60, startMinute % 60);
        TimeOfDay end = new TimeOfDay(start).addMinutes(40);
        PhaseController.configure(Phase.twilightPhase, start, end, true);
        PhaseController.setCurrent(Phase.twilightPhase);
        long nowMillis = (minuteOfDay * 60L + now.get(Calendar.SECOND)) * 1000L;
        // 2,400,000 ms is the 40-minute span; the 0.01 tolerance is 24 seconds.
        float expected = (nowMillis - start.toMillis()) / 2_400_000f;
        assertEquals(expected, PhaseController.getProgress(0), 0.01f);
        // a phase that is not time based has no progress
        PhaseController.setCurrent(Phase.noonPhase);
        assertEquals(0f, PhaseController.getProgress(0), 0f);
    }

    @Test
    public void aPhaseThatDoesNotLoopLastsFromItsStartToItsEnd() {
        // Not looping, so the phase is timed by the millisecond argument rather than by the clock.
        PhaseController.configure(Phase.dayPhase, new TimeOfDay(20, 0), new TimeOfDay(20, 40), false);
        long start = 10_000_000_000L;
        PhaseController.setCurrent(Phase.dayPhase);
        // long after the last change the phase is over, and its successor counts from here
        assertTrue(PhaseController.advanceIfDue(start));
        PhaseController.setCurrent(Phase.dayPhase);
        // Progress 0.5 at start plus 1,200,000 ms shows that the 40-minute span from 20:00 to
        // 20:40 counts from start.
        assertFalse(PhaseController.advanceIfDue(start + 1_200_000));
        assertEquals(0.5f, PhaseController.getProgress(start + 1_200_000), 1e-6f);
        // Exactly 2,400,000 ms after start the phase is due and moves on to its successor.
        assertTrue(PhaseController.advanceIfDue(start + 2_400_000));
        assertSame(Phase.dayPhase.next(), PhaseController.getCurrent());
        // Looping is restored because the static setting outlives this test.
        PhaseController.configure(Phase.dayPhase, new TimeOfDay(20, 0), new TimeOfDay(20, 40), true);
    }
}
