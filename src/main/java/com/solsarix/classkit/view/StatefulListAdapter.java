package com.solsarix.classkit.view;

import android.widget.ListAdapter;

/**
 * Interface to force adapter implementation to implement notifyDataSetChanged
 * method and allow reset adapter information if needed. Method resets adapter
 * state and notify other objects about change.
 */
public interface StatefulListAdapter extends ListAdapter, Stateful {

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged();
}
