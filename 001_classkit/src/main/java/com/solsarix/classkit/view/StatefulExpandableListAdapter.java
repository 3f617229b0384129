package com.solsarix.classkit.view;

import android.widget.ExpandableListAdapter;

/**
 * An extensible version of {@link ExpandableListAdapter} which send
 * changes to the observing {@link android.database.DataSetObserver}
 */
public interface StatefulExpandableListAdapter extends ExpandableListAdapter, Stateful {
}
