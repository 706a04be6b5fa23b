/*
 * Wraps the app's default SharedPreferences: getInt reads a key, with 0 when it is absent, and
 * putInt writes through apply, which updates memory at once and the disk later.
 */
package com.melledor.ws.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps small values in the app's default SharedPreferences.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
