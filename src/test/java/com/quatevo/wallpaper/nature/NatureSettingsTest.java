/*
 * Robolectric tests of the settings screen built through its whole lifecycle. They check that
 * every key exists and that each widget stores its value in the type the scene reads: a string, a
 * boolean, or an int through IntListPreference. They also check that choosing gps requests
 * location permission and that a change reaches a running wallpaper through shared preferences.
 * The last test shows the timed update giving either the place's times or the clock, depending on
 * the network state.
 */
package com.quatevo.wallpaper.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.quatevo.leengl.solar.SolarLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NatureSettingsTest {

    /**
     * Every key the settings screen must offer; this list and the keys the scene reads must stay
     * in step.
     */
    static final String[] KEYS = {
        "day_time_mode", "dawn_time", "day_time", "dusk_time", "night_time", "tree", "wind", "falling_leaves",
        "falling_leaves_amount", "fireflies", "grass", "garden", "garden_spring_pond", "garden_flower_bed", "cottage",
        "cottage_bonsai", "cottage_eagle_statue", "japanese_gazebo", "japanese_trees", "japanese_shrubbery",
        "moon_size", "gyro3d_strength", "brightness"
    };

    /**
     * setup drives create, start and resume, so the minute timer is already scheduled in each
     * test.
     */
    private final NatureSettings screen = Robolectric.buildActivity(NatureSettings.class).setup().get();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void everyOptionIsOfferedAndStoredAsTheSceneReadsIt() {
        for (String key : KEYS) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((ListPreference) screen.findPreference("day_time_mode")).setValue("night");
        ((CheckBoxPreference) screen.findPreference("fireflies")).setChecked(true);
        ((ListPreference) screen.findPreference("brightness")).setValue("75");
        ((EditTextPreference) screen.findPreference("dawn_time")).setText("07:15");

        assertEquals("night", preferences.getString("day_time_mode", "day"));
        assertTrue(preferences.getBoolean("fireflies", false));
        // IntListPreference stored an int, so getInt works here, whereas getString on this key
        // would throw ClassCastException.
        assertEquals(75, preferences.getInt("brightness", 100));
        assertEquals("07:15", preferences.getString("dawn_time", "08:00"));
        assertEquals("75 %", screen.findPreference("brightness").getSummary().toString());

        // choosing gps asks for the place
        ListPreference mode = (ListPreference) screen.findPreference("day_time_mode");
        // The listener is called directly, because setValue does not invoke the change listener.
        // The permission is not granted by default here, so the request is made.
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "gps");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aChangeReachesTheRunningWallpaper() {
        // Preferences are given to StartWallpaper as space-separated key=value pairs.
        StartWallpaper.store("day_time_mode=day tree=acacia garden=true");
        StartWallpaper run = new StartWallpaper().start();
        run.frames(2);
        assertTrue(run.engine.scene.findObject("Tree").visible);
        assertTrue(run.engine.scene.findObject("Garden").visible);

        ((ListPreference) screen.findPreference("tree")).setValue("none");
        ((CheckBoxPreference) screen.findPreference("garden")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("japanese_gazebo")).setChecked(true);
        // One frame is enough for all three changes to show.
        run.frames(1);

        assertFalse(run.engine.scene.findObject("Tree").visible);
        assertTrue(run.engine.scene.findObject("Japanese").visible);
        assertFalse(run.engine.scene.findObject("Garden").visible);
        // Cottage was never turned on, so it stays hidden.
        assertFalse(run.engine.scene.findObject("Cottage").visible);
        run.stop();
    }

    @Test
    public void timerTaskShowsThePlacesTimesOrTheClock() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the update task takes the place's-times path.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Location paris = new Location("gps");
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        // A Location fed to this SolarLocator fills the times that the static getters below
        // return.
        new SolarLocator(RuntimeEnvironment.getApplication()).onLocationChanged(paris);

        // Run directly on the test thread instead of waiting for the timer.
        new SettingsUpdateTask(screen).run();
        // Formatted with the screen's own twelve-hour setting, so the text matches what the screen
        // shows.
        String sunrise = SolarLocator.getSunrise().format(!DateFormat.is24HourFormat(screen));
        String shown = screen.findPreference("day_time_info").getSummary().toString();
        assertTrue(shown, shown.contains("sunrise " + sunrise));

        // No active network, so the same task falls back to the clock, whose text starts with "Now
        // " and holds the time.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new SettingsUpdateTask(screen).run();
        shown = screen.findPreference("day_time_info").getSummary().toString();
        assertTrue(shown, shown.startsWith("Now ") && shown.contains(":"));
    }
}
