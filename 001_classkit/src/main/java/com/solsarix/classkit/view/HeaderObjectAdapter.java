package com.solsarix.classkit.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * A not mutable ListAdapter which uses a list of sub-lists as data set and a observable layout to
 * render the list entries. The entries will render with subtitles.
 * <p/>
 * <p>
 * A subtitle entry does not contains a data object. The adapter manages a data list (list of sub-list)
 * to create the content list. If the data set is changed in place, the caller must call
 * notifyDataSetChanged to update the mapping.
 *
 * @param <T>  Contains the type of the list items. The same list type was used for each sub-list
 *             on initial read by iterator or new content assigning
 * @param <HT> Contains the type of the subtitle items. The same subtitle type was used for all entries
 *             ont initial read by iterator or new content assigning
 */
public class HeaderObjectAdapter<T, HT> implements StatefulListAdapter {

    /**
     * Content mapper of subtitle object to view element for building the adapter content
     *
     * @param <T>  Contains the type of the list items. The same list type was used for each sub-list
     *             on initial read by iterator or new content assigning
     * @param <HT> Contains the type of the subtitle items. The same subtitle type was used for all entries
     *             ont initial read by iterator or new content assigning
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
         * Mapper to fill a subtitle view with the data of the subtitle object
         *
         * @param position    Position in the (list) view
         * @param contentView Object itself to use for initialization
         * @param objSubtitle Object itself to read data from
         */
        void mapHeader(int position, View contentView, HT objSubtitle);
    }

    public static final int TYPE_ITEM_HEADER = 0;
    public static final int TYPE_ITEM_REGULAR = 1;
    protected List<List<T>> elements;
    protected List<HT> headers;
    protected HeaderObjectMapper<T, HT> mapper;
    protected int resourceId;
    protected int headerResourceId;
    protected DataSetObservable observable = new DataSetObservable();
    protected LayoutInflater inflater;
    /**
     * Each sub-list takes one header row followed by its items. Example: sub-list sizes [2, 0, 3]
     * give start positions 0, 3 and 4, with totalCount 8. Rows 0, 3 and 4 are headers.
     */
    protected List<SubListInfo> subListInfos = new LinkedList<SubListInfo>();
    protected int totalCount = 0;

    /**
     * index selects both the sub-list in elements and its header in headers. position is the
     * header's row.
     */
    protected class SubListInfo {
        public int index = 0; // index within elements
        public int position = 0; // position within list
        public int length = 0; // current size of the sub-list
    }

    public HeaderObjectAdapter(LayoutInflater inflater,
                               int headerResourceId,
                               int resourceId,
                               HeaderObjectMapper<T, HT> mapper) {
        this(inflater, null, headerResourceId, null, resourceId, mapper);
    }

    public HeaderObjectAdapter(LayoutInflater inflater,
                               List<HT> headers,
                               int headerResourceId,
                               List<List<T>> elements,
                               int resourceId,
                               HeaderObjectMapper<T, HT> mapper) {
        this.inflater = inflater;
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
        // Must run after elements is assigned, since the row layout is computed from it.
        rebuildSubListInfos();
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        // Precondition: 0 <= position < getCount(). Past the last row, no info is found and the
        // lookup result is null.
        SubListInfo info = getSubListInfoByPosition(position);
        // The first row of a sub-list's range is always its header.
        if (info.position == position) {
            // sub title can not selected
            return false;
        } else {
            // rest is content
            return true;
        }
    }

    public int getCount() {
        return totalCount;
    }

    public Object getItem(int position) {
        // linear search across all headers
        for (SubListInfo info : subListInfos) {
            // Infos are in ascending order of position, so the first range whose end reaches
            // position contains it. Example with sizes [2, 0, 3]: position 6 falls in the third
            // sub-list at sub-position 2, which is item index 1.
            if (info.position == position) {
                // return subtitle
                return headers.get(info.index);
            } else if ((info.position + info.length) >= position) {
                // return item in range
                List<T> sublist = elements.get(info.index);
                // Sub-position 0 is the header, so items start at sub-position 1.
                return sublist.get(getSubPosition(info, position) - 1);
            }
        }

        // Reached only for positions beyond the last row.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        SubListInfo info = getSubListInfoByPosition(position);
        if (info.position == position) {
            return TYPE_ITEM_HEADER;
        } else {
            return TYPE_ITEM_REGULAR;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        SubListInfo info = getSubListInfoByPosition(position);
        int subPosition = getSubPosition(info, position);
        switch (subPosition) {
            case 0: // subtitle
                // Headers are indexed by sub-list index, so headers needs at least as many entries
                // as elements.
                HT header = headers.get(info.index);
                currentView = mapper.prepareHeaderView(position, convertView, header);
                if (currentView == null) {
                    // There is no fallback to the parent's inflater here. The inflater must be
                    // non-null whenever the mapper returns null.
                    currentView = inflater.inflate(headerResourceId, parent, false);
                }
                mapper.mapHeader(position, currentView, header);
                break;

            default: // regular item
                T data = elements.get(info.index).get(subPosition - 1);
                currentView = mapper.prepareView(position, convertView, data);
                if (currentView == null) {
                    currentView = inflater.inflate(resourceId, parent, false);
                }
                mapper.mapData(position, currentView, data);
                break;
        }

        return currentView;
    }

    public int getViewTypeCount() {
        // The two types are TYPE_ITEM_HEADER (0) and TYPE_ITEM_REGULAR (1). getItemViewType must
        // return values in 0 to count-1.
        return 2;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        // Empty only when there are no sub-lists. A single empty sub-list still produces one
        // header row, so it is not empty.
        return elements.isEmpty();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Headers do not affect the row layout, but observers are still notified so header views are
     * redrawn.
     */
    public void setHeaders(List<HT> headers) {
        if (headers == null) {
            this.headers = new LinkedList<HT>();
        } else {
            this.headers = headers;
        }
        notifyDataSetChanged();
    }

    public void setElements(List<List<T>> elements) {
        if (elements == null) {
            this.elements = new LinkedList<List<T>>();
        } else {
            this.elements = elements;
        }
        notifyDataSetChanged();
    }

    private SubListInfo getSubListInfoByPosition(int position) {
        // linear search across all headers
        for (SubListInfo info : subListInfos) {
            if (info.position == position) {
                return info;
            } else if ((info.position + info.length) >= position) {
                return info;
            }
        }
        return null;
    }

    private int getSubPosition(SubListInfo info, int position) {
        return position - info.position;
    }

    /**
     * totalCount ends as the sum of every sub-list size plus one header row per sub-list.
     */
    private void rebuildSubListInfos() {
        subListInfos.clear();
        totalCount = 0;

        // index/position of subtitle
        int lastPos = 0;
        int currIdx = 0;
        for (List<T> element : elements) {
            SubListInfo info = new SubListInfo();
            info.index = currIdx;
            info.position = lastPos;
            info.length = element.size();
            // move position to next sub list (alternate header, item)
            lastPos += info.length + 1;

            subListInfos.add(info);

            currIdx++;
        }
        totalCount = lastPos;
    }

    /**
     * The layout is rebuilt before observers are notified, so their getCount and getView calls see
     * the new rows.
     */
    public void notifyDataSetChanged() {
        rebuildSubListInfos();
        observable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        rebuildSubListInfos();
        observable.notifyInvalidated();
    }

}
