/*
 * Checks that a GPS fix makes SolarLocator compute sun times and that the phases are then bounded
 * by them. The test enables GPS in Robolectric's location manager, stores gps mode with a last
 * calculation three hours old, starts the wallpaper and waits for a location listener. It then
 * feeds a Paris location, waits for a new sunrise, draws two frames, compares phase bounds with
 * civil dawn, sunset and dusk, and stops SolarLocator, whose thread must then end.
 */
package com.quatevo.wallpaper.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.quatevo.leengl.solar.SolarLocator;
import com.quatevo.leengl.solar.TimeOfDay;
import com.quatevo.wallpaper.nature.steering.phase.Phase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SunFromPlaceTest {

    /**
     * SolarLocator works on its own thread, so this polls up to 500 times 10 ms, about five
     * seconds, and checks once more after the loop so a condition met during the last sleep still
     * passes.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not seen: " + what);
        }
    }

    private static Thread locatorThread() {
        // SolarLocator extends Thread; the live threads are scanned for one, and null means none
        // is running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SolarLocator) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void aFixGivesTheSunTimesAndThePhases() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the last calculation was three hours ago
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("calculationStartTime", System.nanoTime() - 3 * 3600 * 1_000_000_000L).commit();
        StartWallpaper.store("day_time_mode=gps");
        StartWallpaper run = new StartWallpaper().start();
        await("the locator listening", () -> !locations.getLocationUpdateListeners().isEmpty());

        // Kept for the identity test below, so the wait ends only when a new sunrise object is
        // set, not on times from before the fix.
        TimeOfDay before = SolarLocator.getSunrise();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        paris.setTime(System.currentTimeMillis());
        // Both clocks are set to now so the fix carries current timestamps.
        paris.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(paris);
        await("a fix", () -> SolarLocator.hasFix() && SolarLocator.getSunrise() != before);
        assertNotNull(SolarLocator.getCivilDawn());
        assertNotNull(SolarLocator.getSunset());
        assertNotNull(SolarLocator.getCivilDusk());

        // The phase bounds are checked only after frames, so the renderer has drawn with the new
        // sun times.
        run.frames(2);
        assertEquals(0, Phase.nightPhase.getStartTime().compareWith(SolarLocator.getCivilDawn()));
        assertEquals(0, Phase.noonPhase.getEndTime().compareWith(SolarLocator.getCivilDawn()));
        assertNotSame(Phase.nightPhase.getStartTime(), Phase.dayPhase.getStartTime());
        // Integer arithmetic on half the dusk-to-sunset gap: with dusk 30 minutes after sunset,
        // 1.5 * 1,800,000 = 2,700,000, / 3 = 900,000 ms, so the day phase starts 15 minutes before
        // sunset.
        long evening = Math.round(1.5 * TimeOfDay.differenceMillis(SolarLocator.getCivilDusk(), SolarLocator.getSunset())) / 3;
        assertEquals(0, Phase.dayPhase.getStartTime().compareWith(new TimeOfDay(SolarLocator.getSunset()).addMillis(-evening)));

        Thread locator = locatorThread();
        assertNotNull(locator);
        SolarLocator.stopTracking();
        // join returns after 5 s even if the thread still runs, and isAlive then fails the test.
        locator.join(5000);
        assertFalse(locator.isAlive());
        assertFalse(SolarLocator.isRunning());
        run.stop();
    }
}
