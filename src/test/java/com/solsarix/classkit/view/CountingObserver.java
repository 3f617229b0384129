/*
 * Counts onChanged and onInvalidated calls, so tests can check how often an adapter notified its
 * observers.
 */
package com.solsarix.classkit.view;

import android.database.DataSetObserver;

/**
 * Counts what an adapter tells its observers.
 */
class CountingObserver extends DataSetObserver {
    int changed = 0;
    int invalidated = 0;

    @Override
    public void onChanged() { changed++; }

    @Override
    public void onInvalidated() { invalidated++; }
}
