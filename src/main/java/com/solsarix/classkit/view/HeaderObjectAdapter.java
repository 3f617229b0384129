package com.solsarix.classkit.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Object adapter which maps data from objects to views and supports headers.
 *
 * @param <T> Type used in adapter as data object.
 * @param <HT> Type used in adapter as list of headers.
 */
public class HeaderObjectAdapter<T, HT> implements StatefulListAdapter {

    /**
     * Headers are type 0 and regular rows type 1. getViewTypeCount returns TYPE_ITEM_REGULAR + 1,
     * so any new type must stay below that count.
     */
    public static final int TYPE_ITEM_HEADER = 0;
    public static final int TYPE_ITEM_REGULAR = TYPE_ITEM_HEADER + 1;

    /**
     * Used within adapter to store mapping related information that
     * helps find headers and sub lists.
     */
    protected class SubListInfo {

        /**
         * Index of this list in elements list. Length must match headers list length,
         * otherwise behavior is unpredictable and exception could be thrown.
         */
        public int index = 0;
        /**
         * Position in adapter to maintain.
         */
        public int position = 0;
        /**
         * Count of items in adapter to maintain.
         */
        public int length = 0;
    }

    /**
     * Generic object mapper for HeaderObjectAdapter.
     *
     * @param <T> Type used in adapter as data object.
     * @param <HT> Type used in adapter as list of headers.
     */
    public interface HeaderObjectMapper<T, HT> extends ObjectAdapter.ObjectMapper<T> {

        /**
         * Mapper to get a view object for a subtitle resource identifier
         *
         * @param position    Position in the (list) view
         * @param contentView Object to use for re-initialization
         * @param objSubtitle Object itself to read data from
         * @return Initialized view object or <code>null</code> to use the inflated resource
         */
        View prepareHeaderView(int position, View contentView, HT objSubtitle);

        /**
         * Method to map header information to view.
         *
         * @param position Item position.
         * @param view     Layout view to render.
         * @param item     Header item associated with this position.
         */
        public void mapHeader(int position, View view, HT item);
    }
    protected DataSetObservable observable = new DataSetObservable();
    protected LayoutInflater inflater = null;
    protected List<HT> headers = null;
    protected int headerResourceId = 0;
    protected List<List<T>> elements = null;
    protected int resourceId = 0;
    protected HeaderObjectMapper<T, HT> mapper = null;
    /**
     * One entry per sub list, in the order of elements. This cached mapping is only rebuilt by
     * rebuildSubListInfos, so in-place edits to the lists need notifyDataSetChanged.
     */
    protected List<SubListInfo> subListInfos = new LinkedList<SubListInfo>();
    /**
     * Sum over all sub lists of (size + 1), counting one header row per sub list.
     */
    protected int totalCount = 0;

    /**
     * Construct adapter with inflater, header layout view, list of headers, element layout view,
     * list of list of elements and mapper as parameters.
     *
     * @param inflater Layout service of view to render or regular views of data.
     * @param headers Header data objects.
     * @param headerResourceId Layout definition of view to render as header view.
     * @param elements List of lists of data objects.
     * @param resourceId Layout definition of view to render as data view.
     * @param mapper Object mapper to map data objects to views.
     */
    public HeaderObjectAdapter(LayoutInflater inflater, List<HT> headers, int headerResourceId, List<List<T>> elements, int resourceId, HeaderObjectMapper<T, HT> mapper) {
        this.inflater = inflater;
        // A null list becomes an empty one, so later iteration and indexing need no null checks.
        if (headers == null) {
            this.headers = new LinkedList<HT>();
        } else {
            this.headers = headers;
        }
        this.headerResourceId = headerResourceId;
        if (elements == null) {
            this.elements = new LinkedList<List<T>>();
        } else {
            this.elements = elements;
        }
        this.resourceId = resourceId;
        this.mapper = mapper;
        // The mapping must exist before the first getCount or position lookup.
        rebuildSubListInfos();
    }

    /**
     * Construct adapter with inflater, header layout view, element layout view,
     * and mapper as parameters.
     *
     * @param inflater Layout service of view to render or regular views of data.
     * @param headerResourceId Layout definition of view to render as header view.
     * @param resourceId Layout definition of view to render as data view.
     * @param mapper Object mapper to map data objects to views.
     */
    public HeaderObjectAdapter(LayoutInflater inflater, int headerResourceId, int resourceId, HeaderObjectMapper<T, HT> mapper) {
        this(inflater, null, headerResourceId, null, resourceId, mapper);
    }

    /**
     * Indicates whether all the items in this adapter are enabled. If the value
     * returned by this method changes over time, there is no guarantee it will
     * take effect.  If true, it means all items are selectable and clickable (there
     * is no separator.)
     *
     * @return True if all items are enabled, false otherwise.
     * @see getItemViewType
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Header rows report false from isEnabled, so not every item is enabled.
        return false;
    }


    /**
     * Returns true if the item is enabled. Headers are never enabled.
     * @return True if the item is enabled, false otherwise.
     */
    public boolean isEnabled(int position) {
        SubListInfo info = getSubListInfoByPosition(position);
        // The first position of a sub list's range is its header row.
        if (info.position == position) {
            return false;
        }
        List<T> sublist = elements.get(info.index);
        // Sub position 1 is element 0, because the header occupies sub position 0.
        T element = sublist.get(getSubPosition(info, position) - 1);
        if (element instanceof Enablable) {
            return ((Enablable)element).isEnabled();
        }
        return true;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return totalCount;
    }

    /**
     * Get the data item associated with the specified position
     * in the data set.
     *
     * @param position Position of the item whose data we want within
     * the adapter's data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // Positions at or past getCount match no sub list, and null is returned.
        for (SubListInfo info : subListInfos) {
            if (info.position == position) {
                return headers.get(info.index);
            }
            // This sub list's range ends before position, so the search moves on to the next one.
            if (info.position + info.length < position) {
                continue;
            }
            List<T> sublist = elements.get(info.index);
            return sublist.get(getSubPosition(info, position) - 1);
        }
        return null;
    }

    /**
     * Get the row id associated with the specified position in the list.
     * @param position The position of the item within the adapter's data set
     * whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get the type of View that will be created by getView for the specified position.
     * Parameter is useful to find out with view must be used for proper rendering.
     *
     * @param position Position to find out view type of.
     * @return Integer representing the view type.
     */
    @Override
    public int getItemViewType(int position) {
        // Position must be in 0..getCount()-1. Outside it the lookup returns null and the field
        // access throws.
        SubListInfo info = getSubListInfoByPosition(position);
        if (info.position == position) {
            return TYPE_ITEM_HEADER;
        }
        return TYPE_ITEM_REGULAR;
    }

    /**
     * Get a View that displays the data at the specified position
     * in the data set.
     *
     * @param position Position in adapter.
     * @param viewInstance Previously created view instance if present.
     * @param group Parent view group.
     * @return View instance to render as this objects representation.
     */
    @Override
    public View getView(int position, View viewInstance, ViewGroup group) {
        View currentView = viewInstance;
        SubListInfo info = getSubListInfoByPosition(position);
        int subPosition = getSubPosition(info, position);
        // Sub position 0 renders the header and any other value renders element subPosition - 1.
        switch (subPosition) {
            case 0:
                // Headers are indexed by sub list index, so headers needs at least as many entries
                // as elements.
                HT header = headers.get(info.index);
                // The mapper may hand back a view to use; only a null makes the layout inflate.
                currentView = mapper.prepareHeaderView(position, viewInstance, header);
                if (currentView == null) {
                    currentView = inflater.inflate(headerResourceId, group, false);
                }
                mapper.mapHeader(position, currentView, header);
                break;
            default:
                T data = elements.get(info.index).get(subPosition - 1);
                currentView = mapper.prepareView(position, viewInstance, data);
                if (currentView == null) {
                    currentView = inflater.inflate(resourceId, group, false);
                }
                // The mapper receives the adapter position, not the index inside the sub list.
                mapper.mapData(position, currentView, data);
        }
        return currentView;
    }

    /**
     * This indicates the number of types of Views that will be
     * created by getView.
     * @return The number of types of Views that will be created by this adapter.
     * @see #getItemViewType(int)
     * @see #getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_REGULAR + 1;
    }

    /**
     * Whether the list is empty.
     * @return True if there are no sub lists, false otherwise.
     */
    @Override
    public boolean isEmpty() {
        // Even empty sub lists still show header rows, so this is true only when there are no sub
        // lists. That matches getCount being 0.
        return elements.isEmpty();
    }

    /**
     * Indicates whether the item ids are stable across changes to the
     * underlying data.
     *
     * @return True if the same id always refers to the same object.
     * @see getItemId(int)
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Register an observer that is called when changes happen to the
     * data used by this adapter.
     *
     * @param observer The object that gets notified when the data set changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via registerDataSetObserver.
     *
     * @param observer The object to unregister.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Set adapter headers.
     * @param headers headers to use.
     */
    public void setHeaders(List<HT> headers) {
        if (headers == null) {
            this.headers = new LinkedList<HT>();
        } else {
            this.headers = headers;
        }
        // Headers do not affect positions, but observers still need to redraw.
        notifyDataSetChanged();
    }

    /**
     * Set adapter data objects.
     * @param elements data objects to use to render.
     */
    public void setElements(List<List<T>> elements) {
        if (elements == null) {
            this.elements = new LinkedList<List<T>>();
        } else {
            this.elements = elements;
        }
        notifyDataSetChanged();
    }

    /**
     * Find sub list info by view position.
     * @param position Position to find header or sub list for.
     * @return null or sub list info.
     */
    private SubListInfo getSubListInfoByPosition(int position) {
        // Returns the first sub list whose range [position, position + length] contains the
        // position, covering the header and its elements.
        for (SubListInfo info : subListInfos) {
            if (info.position == position) {
                return info;
            }
            if (info.position + info.length < position) {
                continue;
            }
            return info;
        }
        return null;
    }

    /**
     * Get index for actual object list for given position.
     * @param info Sub list info object.
     * @param position Position of view.
     * @return Index of object in sub list.
     */
    private int getSubPosition(SubListInfo info, int position) {
        // For sub lists of sizes 2 and 3, headers sit at 0 and 3. Position 5 in the second sub
        // list gives 5 - 3 = 2, which is its element 1.
        return position - info.position;
    }

    /**
     * Update "index -> position" mapping helpers.
     */
    private void rebuildSubListInfos() {
        // Rebuilt from scratch each time, so stale entries from replaced lists never remain.
        subListInfos.clear();
        totalCount = 0;
        int currIdx = 0, lastPos = 0;
        for (List<T> element : elements) {
            SubListInfo info = new SubListInfo();
            info.index = currIdx;
            info.position = lastPos;
            info.length = element.size();
            // The extra 1 is the header row. With sizes 2 and 3, positions run 0 and 3, and
            // lastPos ends at 7.
            lastPos += info.length + 1;
            subListInfos.add(info);
            currIdx += 1;
        }
        totalCount = lastPos;
    }

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    @Override
    public void notifyDataSetChanged() {
        // The mapping is rebuilt before observers are notified, so their calls to getCount and
        // getView see the new layout.
        rebuildSubListInfos();
        observable.notifyChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        rebuildSubListInfos();
        observable.notifyInvalidated();
    }
}
