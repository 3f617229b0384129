package com.solsarix.classkit.view;

/**
 * Adapters that let callers push change notifications to their registered DataSetObservers.
 */
public interface Stateful {

    /**
     * Notify the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    void notifyDataSetChanged();

    /**
     * Forces the attached observers to redraw, even if the data has not changed.
     * A View simply has to re-query the adapter's views to determine whether any
     * need to be updated.
     */
    void notifyDataSetInvalidated();

}
