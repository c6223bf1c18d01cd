/*
 * Settings screen built from R.xml.settings that keeps the day_time_info summary current. onResume
 * schedules a SettingsUpdateTask at once and then every minute, and onPause cancels it.
 * updateDayTimeInfo and startClockUpdates are the package-private targets of that update. The
 * clock path reposts clockTick on the main looper every second, and both paths remove pending
 * ticks first, so only one display writes the summary at a time.
 */
package com.quatevo.wallpaper.nature;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.text.format.DateFormat;

import com.quatevo.leengl.solar.SolarLocator;
import com.quatevo.leengl.solar.TimeOfDay;
import com.quatevo.leengl.util.NetworkUtils;

import java.util.Calendar;
import java.util.Timer;

/**
 * The settings screen. While it is shown, a timer checks the network: with one, the screen shows
 * the day's times found for this place; without, the time of day from the clock.
 */
public class NatureSettings extends PreferenceActivity {

    private Timer timer;
    /**
     * Bound to the main looper, so every reposted tick runs on the UI thread.
     */
    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            Calendar now = Calendar.getInstance();
            // format takes a twelve-hour flag, hence the negated 24-hour system setting.
            String time = new TimeOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)).format(!DateFormat.is24HourFormat(NatureSettings.this));
            findPreference("day_time_info").setSummary(getString(R.string.day_time_info_clock, time));
            // Reposting itself each second keeps the time current until removeCallbacks stops the
            // chain.
            clockHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.setContext(getApplicationContext());
        addPreferencesFromResource(R.xml.settings);
        // Following the sun needs the place: ask for the location when gps is chosen.
        findPreference("day_time_mode").setOnPreferenceChangeListener((preference, value) -> {
            // Only fine location is checked, but both location permissions are requested under
            // request code 1.
            if ("gps".equals(value) && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
            }
            // Returning true stores gps even while the permission is pending or denied.
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer on each resume, because a cancelled Timer cannot schedule again; the first
        // run has no delay, then it repeats every 60000 ms.
        timer = new Timer();
        timer.schedule(new SettingsUpdateTask(this), 0L, 60000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
        // Also stops the clock chain, which would otherwise keep posting while the screen is
        // hidden.
        clockHandler.removeCallbacks(clockTick);
    }

    /** Shows the day's times that SolarLocator found for this place. */
    void updateDayTimeInfo() {
        // Stops the clock first, or its next tick would overwrite the place's times within a
        // second.
        clockHandler.removeCallbacks(clockTick);
        TimeOfDay[] times = { SolarLocator.getCivilDawn(), SolarLocator.getSunrise(), SolarLocator.getSunset(), SolarLocator.getCivilDusk() };
        String summary = getString(R.string.day_time_info_unknown);
        // All four times must be present along with a fix. Any null, as happens beyond the polar
        // circles where a time may not exist, leaves the unknown text.
        if (SolarLocator.hasFix() && times[0] != null && times[1] != null && times[2] != null && times[3] != null) {
            boolean twelveHours = !DateFormat.is24HourFormat(this);
            summary = getString(R.string.day_time_info_place, times[0].format(twelveHours), times[1].format(twelveHours),
                    times[2].format(twelveHours), times[3].format(twelveHours));
        }
        findPreference("day_time_info").setSummary(summary);
    }

    /** Shows the current time of day and keeps it current. */
    void startClockUpdates() {
        // Removing first keeps a repeated call from starting a second tick chain.
        clockHandler.removeCallbacks(clockTick);
        clockTick.run();
    }
}
