/*
 * Unit tests of the solar package, run under Robolectric with the default zone forced to UTC and
 * restored afterwards. They pin down TimeOfDay's wrapping arithmetic, its half-open interval check
 * and its parse fallback. They also cover ItemScroller's wrapping of items along a track and its
 * reuse of slots across an update. The last two tests check the order of SunTimeCalculator's times
 * and how solar noon follows longitude.
 */
package com.quatevo.leengl.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatevo.wallpaper.nature.NatureScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SolarRulesTest {

    /**
     * Captured when the instance is built, before the Before step runs, so the After step can put
     * the machine's zone back.
     */
    private final TimeZone before = TimeZone.getDefault();

    @Before
    public void sunTimesInUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(before);
    }

    @Test
    public void differenceWrapsAcrossMidnight() {
        // differenceMillis(a, b) is a minus b wrapped into one day: 01:00 minus 23:00 is -22 h,
        // which wraps to 2 h.
        assertEquals(7_200_000L, TimeOfDay.differenceMillis(new TimeOfDay(1, 0), new TimeOfDay(23, 0)));
        assertEquals(7_200_000L, TimeOfDay.differenceMillis(new TimeOfDay(10, 0), new TimeOfDay(8, 0)));
        assertEquals(0L, TimeOfDay.differenceMillis(new TimeOfDay(8, 0), new TimeOfDay(8, 0)));
        // seconds are borrowed from the minute: 08:00:00 less 08:00:10 wraps to 23:59:50
        assertEquals(86_390_000L, TimeOfDay.differenceMillis(new TimeOfDay(8, 0), new TimeOfDay(8, 0).addMillis(10_000)));
    }

    @Test
    public void isBetweenIncludesStartExcludesEndAndWraps() {
        TimeOfDay eight = new TimeOfDay(8, 0);
        TimeOfDay ten = new TimeOfDay(10, 0);
        TimeOfDay night = new TimeOfDay(22, 0);
        assertTrue(new TimeOfDay(8, 0).isBetween(eight, ten, true));
        assertTrue(new TimeOfDay(9, 59).isBetween(eight, ten, true));
        assertFalse(new TimeOfDay(10, 0).isBetween(eight, ten, true));
        // With the start after the end, the range crosses midnight: 22:00 to 08:00 holds 23:30 and
        // 03:00 but not 12:00.
        assertTrue(new TimeOfDay(23, 30).isBetween(night, eight, true));
        assertTrue(new TimeOfDay(3, 0).isBetween(night, eight, true));
        assertFalse(new TimeOfDay(12, 0).isBetween(night, eight, true));
        // backward swaps the ends
        assertTrue(new TimeOfDay(12, 0).isBetween(night, eight, false));
        // equal ends cover the whole day
        assertTrue(new TimeOfDay(15, 0).isBetween(eight, new TimeOfDay(8, 0), true));
    }

    @Test
    public void parseFallsBackToTheDefault() {
        // Only an hour:minute string is read; three parts or text that is not a time give the
        // default hour and minute.
        TimeOfDay parsed = TimeOfDay.parse("07:30", 8, 0);
        assertEquals(7, parsed.hour);
        assertEquals(30, parsed.minute);
        TimeOfDay threeParts = TimeOfDay.parse("7:30:00", 8, 15);
        assertEquals(8, threeParts.hour);
        assertEquals(15, threeParts.minute);
        assertEquals(22, TimeOfDay.parse("late", 22, 0).hour);
    }

    @Test
    public void scrolledItemsWrapAtTheTrackEnds() {
        // CycleTimer state is static and shared, so each scroller test advances it before building
        // its scene.
        CycleTimer.advance();
        NatureScene scene = new NatureScene();
        // Two slots on one track; the assertions below show x wrapping by 10 and y falling within
        // 1 to 2.
        ItemScroller scroller = ItemScroller.create("track", scene, 2, 10f, 0f, 1f, 2f, 0.001f);
        scroller.placeItem(0, 0f, 13f);
        ItemScroller.advanceSlot(scroller, 0, 0);
        // 13 lies past the end, so it wraps back by 10, to 3.
        assertEquals(3f, ItemScroller.getItem("track", scene, 0).x, 1e-4f);
        scroller.placeItem(1, 0f, -4f);
        ItemScroller.advanceSlot(scroller, 1, 0);
        // -4 lies before the start, so it wraps forward by 10, to 6.
        assertEquals(6f, ItemScroller.getItem("track", scene, 1).x, 1e-4f);
        float y = ItemScroller.getItem("track", scene, 1).y;
        assertTrue(y >= 1f && y < 2f);
        // a name nothing registered gives an empty item
        assertEquals(0f, ItemScroller.getItem("nothing", scene, 0).x, 0f);
        // Releases the scrollers registered for this scene, so the next test starts without them.
        ItemScroller.releaseAll(scene);
    }

    @Test
    public void aSlotSpawningTheNextKeepsTheFrameGoing() {
        CycleTimer.advance();
        NatureScene scene = new NatureScene();
        // Twelve slots, more than the seven placements below, so some slots stay empty.
        ItemScroller scroller = ItemScroller.create("spawning", scene, 12, 10f, 0f, 1f, 2f, 0.001f);
        ItemScroller.update("spawning", scene);
        // the last slot placed, mid-track, spawns the next while the others are handed to the pool
        for (int i = 1; i < 8; i++) {
            scroller.placeItem(-1, 5f, 0f);
        }
        // 40 ms is one frame at 25 frames a second, so the update sees time pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        ItemScroller.update("spawning", scene);
        // a filled slot gives its own item each time, an empty one a new item
        assertSame(ItemScroller.getItem("spawning", scene, 8), ItemScroller.getItem("spawning", scene, 8));
        ItemScroller.releaseAll(scene);
    }

    @Test
    public void sunTimesComeInOrderAtATemperatePlace() {
        // Arguments are longitude then latitude, the order the Wellington test uses when it feeds
        // the first to the 15-degree rule.
        TimeOfDay dawn = SunTimeCalculator.computeCivilDawn(2.35, 48.85);
        TimeOfDay sunrise = SunTimeCalculator.computeSunrise(2.35, 48.85);
        TimeOfDay sunset = SunTimeCalculator.computeSunset(2.35, 48.85);
        TimeOfDay dusk = SunTimeCalculator.computeCivilDusk(2.35, 48.85);
        assertNotNull(dawn);
        assertTrue(dawn.hour >= 2 && dawn.hour <= 8);
        // A positive compareWith means the receiver comes first, so these three lines require
        // dawn, sunrise, sunset and dusk in that order.
        assertTrue(dawn.compareWith(sunrise) > 0);
        assertTrue(sunrise.compareWith(sunset) > 0);
        assertTrue(sunset.compareWith(dusk) > 0);
        assertTrue(dusk.hour >= 15 && dusk.hour <= 21);
        // beyond the polar circle in winter or summer, one of the times does not exist
        assertTrue(SunTimeCalculator.computeSunrise(0, 89) == null || SunTimeCalculator.computeSunset(0, -89) == null);
    }

    @Test
    public void solarNoonFollowsTheLongitudeAtFifteenDegreesAnHour() {
        // Wellington: far enough east that 16 degrees an hour moves the midpoint 27 minutes or
        // more on every day of the year, while the equation of time stays under 17 minutes.
        TimeOfDay sunrise = SunTimeCalculator.computeSunrise(174.78, -41.29);
        TimeOfDay sunset = SunTimeCalculator.computeSunset(174.78, -41.29);
        long day = 86_400_000L;
        // Sunset minus sunrise is wrapped, so the day length stays right when sunset falls before
        // sunrise in UTC, as it does here. Half of that length added to sunrise gives the
        // midpoint.
        long midpoint = (sunrise.toMillis() + TimeOfDay.differenceMillis(sunset, sunrise) / 2) % day;
        // 174.78 / 15 = 11.652 h, so solar noon falls at 0.348 h UTC, about 00:21; adding a day
        // before the modulo keeps the value non-negative.
        long expected = (long) ((12 - 174.78 / 15) * 3_600_000L + day) % day;
        // The difference is folded into the range from -12 h to 12 h, so a midpoint just before
        // midnight counts as a few minutes early, not as almost a day late.
        long offset = Math.floorMod(midpoint - expected + day / 2, day) - day / 2;
        // A 20-minute tolerance covers the equation of time while still failing a
        // 16-degree-per-hour formula.
        assertTrue("midpoint off by " + offset / 60_000 + " min", Math.abs(offset) < 20 * 60_000L);
    }
}
