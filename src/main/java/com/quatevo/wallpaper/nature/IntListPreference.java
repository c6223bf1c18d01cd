/*
 * Stores a ListPreference choice as an int and reads it back as text, so the list can still match
 * its entry values.
 */
package com.quatevo.wallpaper.nature;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list whose chosen value is stored as an int, as the scene reads it with getInt.
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Every entry value must be a decimal int; a value that is not throws
        // NumberFormatException here.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // A null default reads as 0, so an unset key shows the entry whose value is 0.
        return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
    }
}
