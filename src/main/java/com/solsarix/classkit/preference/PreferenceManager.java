/*
 * Passes preference values between callers and a SharedPreferenceStorage. registerPreferences
 * seeds defaults once per key, while getValue and setValue hand keys and values straight to the
 * storage.
 */
package com.solsarix.classkit.preference;

import android.content.Context;

import java.util.List;

/**
 * Reads and writes preference values through a storage.
 */
public class PreferenceManager {

    /**
     * Storage that keeps the values.
     */
    private SharedPreferenceStorage storage = null;

    /**
     * Construct manager over a storage.
     *
     * @param context Context the preferences belong to.
     * @param storage Storage that keeps the values.
     */
    public PreferenceManager(Context context, SharedPreferenceStorage storage) {
        this.storage = storage;
    }

    /**
     * Store the default value of each preference whose key holds no value yet.
     *
     * @param preferences Preferences to register.
     */
    public void registerPreferences(List<Preference> preferences) {
        for (Preference preference : preferences) {
            // Only absent keys get the default, so registering again never overwrites a stored
            // value; with duplicate keys in the list, the first preference's default is the one
            // stored.
            if (!storage.contains(preference.getKey())) {
                storage.put(preference.getKey(), preference.getDefaultValue());
            }
        }
    }

    public String getValue(String key) {
        // Gives null for a key the storage holds no value for.
        return storage.get(key);
    }

    public void setValue(String key, String value) {
        storage.put(key, value);
    }
}
