/*
 * Keeps string values under keys in the default SharedPreferences of the context's application,
 * the storage that PreferenceManager reads and writes.
 */
package com.solsarix.classkit.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps preference values in the application's default shared preferences.
 */
public class SharedPreferenceStorage {

    /**
     * Shared preferences holding the values.
     */
    private SharedPreferences preferences = null;

    /**
     * Construct storage over the default shared preferences of the context's application.
     *
     * @param context Current context.
     */
    public SharedPreferenceStorage(Context context) {
        this.preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String get(String key) {
        // A missing key gives null; getString throws ClassCastException if the key holds a value
        // that is not a string.
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get or contains already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
