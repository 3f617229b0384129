package com.solsarix.classkit.view;

import android.widget.ListAdapter;

/**
 * An extensible version of {@link ListAdapter} which send
 * changes to the observing {@link android.database.DataSetObserver}
 */
public interface StatefulListAdapter extends ListAdapter, Stateful {
}
