package com.quatevo.wallpaper.nature;

import android.preference.PreferenceActivity;

public class NatureSettings extends PreferenceActivity {

    void updateDayTimeInfo() {
    }

    void startClockUpdates() {
    }
}
