/*
 * Binds a list to list rows. getView asks the ObjectMapper for a view, inflates the resource row
 * when the mapper gives null, and then lets the mapper fill it. Observers registered on the
 * adapter live in its own DataSetObservable; when the given list is itself a DataSetObservable, an
 * AdapterDataSetObserver registered on it forwards the list's changes and invalidations to those
 * observers. Every row is enabled, of one view type, and has its position as its id.
 */
package com.solsarix.classkit.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A not mutable ListAdapter which uses an object list as data set and a observable layout to
 * render the list entries.<br>
 * If the data set is a {@link android.database.DataSetObservable}, the adapter listen
 * to it and will notify this own {@link android.database.DataSetObserver} on changes.
 *
 * @param <T> Type of the list items
 */
public class ObjectAdapter<T> implements StatefulListAdapter {

    /**
     * Content mapper of data object to view element for building the adapter content
     *
     * @param <T> Type of the list items
     */
    public interface ObjectMapper<T> {
        /**
         * Mapper to get a view object for a resource identifier
         *
         * @param position    Position in the (list) view
         * @param contentView Object to use for re-initialization
         * @param obj         Object itself to read data from
         * @return Initialized view object or <code>null</code> to use the inflated resource
         */
        View prepareView(int position, View contentView, T obj);

        /**
         * Mapper to fill a view with the data of the object
         *
         * @param position    Position in the (list) view
         * @param contentView Object itself to use for initialization
         * @param obj         Object itself to read data from
         */
        void mapData(int position, View contentView, T obj);
    }

    /**
     * Passes the changes of an observed data set on to the observers of an adapter.
     */
    public static class AdapterDataSetObserver extends DataSetObserver {
        /**
         * Held strongly, so the observed list keeps the adapter reachable for as long as the
         * observer stays registered.
         */
        private final Stateful adapter;

        public AdapterDataSetObserver(Stateful adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Kept as given, so later changes to the list show in getCount and getView.
     */
    protected List<T> elements;
    /**
     * Holds the adapter's own observers, separate from any observable list, which reaches them
     * only through AdapterDataSetObserver.
     */
    private DataSetObservable observable = new DataSetObservable();
    private LayoutInflater inflater;
    private int resourceId;
    private ObjectMapper<T> mapper;

    /**
     * Creates a list of object items.
     *
     * @param inflater   LayoutInflater to inflate the item view with
     * @param elements   data set of the items
     * @param resourceId Resource ID of the item view
     * @param mapper     Mapper for bridging data object to view
     */
    public ObjectAdapter(LayoutInflater inflater, List<T> elements, int resourceId, ObjectMapper<T> mapper) {
        this.inflater = inflater;
        this.elements = elements;
        this.resourceId = resourceId;
        this.mapper = mapper;

        // Any other list is read but not observed; its changes reach observers only when
        // notifyDataSetChanged is called directly.
        if (elements instanceof DataSetObservable) {
            ((DataSetObservable) elements).registerObserver(new AdapterDataSetObserver(this));
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        // Reads the list on each call, so an added element counts at once, even before observers
        // are told.
        return elements.size();
    }

    @Override
    public T getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, and hasStableIds returns false, since an item's id shifts
        // when items before it are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Together with a view type count of 1, every row is one type, so the list may pass any
        // recycled row as convertView.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = elements.get(position);

        // convertView is null or a recycled row; the mapper decides whether to reuse it, build its
        // own view, or return null.
        View currentView = mapper.prepareView(position, convertView, data);
        if (currentView == null) {
            // With attachToRoot false, the parent supplies the layout params but the row is not
            // added to it; the list view adds the row itself.
            currentView = inflater.inflate(resourceId, parent, false);
        }

        // Also called for a reused row, so mapData must set every field it shows rather than rely
        // on what the view held before.
        mapper.mapData(position, currentView, data);

        return currentView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        // AdapterDataSetObserver calls this as well, so a list change and a direct call reach the
        // same observers.
        observable.notifyChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }
}
