/*
 * Holds a preference's key and default value, and reads and writes its current value through the
 * manager returned by the PreferenceAdapter set on it. setAdapter must be called before getValue,
 * setValue or setDefaultItemValue, since all three reach the manager only through that adapter.
 * Every write then notifies the adapter so that its observers redraw.
 */
package com.solsarix.classkit.preference;

import com.solsarix.classkit.view.PreferenceAdapter;

/**
 * Preference item with a key and a default value. Its current value is read and written through
 * the manager of the preference adapter it is set on.
 */
public class Preference {

    /**
     * Key the value is stored under.
     */
    private String key = null;

    /**
     * Value the preference has until another is set.
     */
    private String defaultValue = null;

    /**
     * Adapter that shows this preference.
     */
    private PreferenceAdapter adapter = null;

    /**
     * Construct preference with its key and default value.
     *
     * @param key          Key the value is stored under.
     * @param defaultValue Value the preference has until another is set.
     */
    public Preference(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Set the adapter whose manager keeps the value.
     *
     * @param adapter Adapter that shows this preference.
     */
    public void setAdapter(PreferenceAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Return the stored value.
     *
     * @return Current value.
     */
    public String getValue() {
        // Reads from the manager each time rather than caching, so a value written by another
        // preference with the same key shows here too.
        return adapter.getManager().getValue(key);
    }

    /**
     * Store the value and let the adapter's observers redraw.
     *
     * @param value New value.
     */
    public void setValue(String value) {
        adapter.getManager().setValue(key, value);
        // Storing comes before the notify, so observers that redraw already read the new value
        // back through getValue.
        adapter.notifyDataSetChanged();
    }

    /**
     * Store the default value again.
     */
    public void setDefaultItemValue() {
        // Goes through setValue, so restoring the default also notifies the adapter's observers.
        setValue(defaultValue);
    }
}
