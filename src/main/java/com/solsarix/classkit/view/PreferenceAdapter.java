package com.solsarix.classkit.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.solsarix.classkit.preference.Preference;
import com.solsarix.classkit.preference.PreferenceManager;
import com.solsarix.classkit.preference.SharedPreferenceStorage;

import java.util.List;

/**
 * Object adapter implementation designed to handle and display preference items.
 */
public class PreferenceAdapter extends ObjectAdapter<Preference> {

    /**
     * Context the adapter was created with.
     */
    private Context context = null;

    /**
     * Preference manager to operate with preferences and persistent data.
     */
    private PreferenceManager manager = null;

    /**
     * Constructor of preference adapter to create manager and store reference on current context.
     *
     * @param context    Current activity context.
     * @param elements   List of preference item implementations.
     * @param resourceId Layout resource id of the layout containing used attributes.
     * @param mapper     Preference mapper for preference item.
     */
    public PreferenceAdapter(Context context, List<Preference> elements, int resourceId, ObjectMapper<Preference> mapper) {
        // The inflater comes from the context's layout inflater system service.
        super((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), elements, resourceId, mapper);
        this.context = context;
        // Preference values are persisted through shared preference storage bound to this context.
        this.manager = new PreferenceManager(context, new SharedPreferenceStorage(context));
        manager.registerPreferences(elements);
        // Each preference keeps a reference back to this adapter. Elements must not be null, or
        // this loop throws.
        for (Preference element : elements) {
            element.setAdapter(this);
        }
    }

    /**
     * Return current context.
     *
     * @return Current context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get assigned manager instance.
     *
     * @return Assigned manager instance.
     */
    public PreferenceManager getManager() {
        return manager;
    }

    /**
     * Iterate all of stored object and initiate setDefaultItemValue to apply default values for
     * all of nested items.
     */
    public void setDefaultItemValues() {
        // This applies to the elements the adapter currently holds, not necessarily the list given
        // to the constructor.
        for (Preference preference : this.elements) {
            preference.setDefaultItemValue();
        }
    }
}
