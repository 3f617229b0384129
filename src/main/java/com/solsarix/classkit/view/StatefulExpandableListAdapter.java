package com.solsarix.classkit.view;

import android.widget.ExpandableListAdapter;

/**
 * Interface to force adapter implementation to implement notifyDataSetChanged
 * method and allow reset adapter information if needed. Method resets adapter
 * state and notify other objects about change.
 */
public interface StatefulExpandableListAdapter extends ExpandableListAdapter, Stateful {

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged();
}
