/*
 * Wraps one SharedPreferences file behind a lazily created single instance. Every read and write
 * goes straight to that file, and getAll exposes the whole stored map, which the install report
 * sends key by key.
 */
package com.fennedor.tracking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The tracker's values kept across app starts, in the private shared preferences file
 * "fennedor_tracking". One instance per process, bound to the application context of the first
 * caller.
 */
public class FennedorPreference {

    private static final String PREF_NAME = "fennedor_tracking";
    private static FennedorPreference instance;
    private final SharedPreferences preferences;

    private FennedorPreference(Context context) {
        // Keeps only the preferences handle, not the caller's context, so the instance does not
        // hold an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling for the first time still share one instance.
     */
    public static synchronized FennedorPreference getInstance(Context context) {
        if (instance == null) {
            instance = new FennedorPreference(context);
        }
        return instance;
    }

    public void writeString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after a write sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }
}
