package com.solsarix.classkit.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A not mutable ExpandableListAdapter which uses an object list as data set and
 * a observable layout to render the list entries.<br>
 * If the data set is a {@link android.database.DataSetObservable}, the adapter listen
 * to it and will notify this own {@link android.database.DataSetObserver} on changes.
 *
 * @param <T>  Type of the list items
 * @param <GT> Type of the group items
 */
public class ExpandableObjectAdapter<T, GT> implements StatefulExpandableListAdapter {
    protected List<List<T>> children;
    protected List<GT> groups;
    private DataSetObservable observable = new DataSetObservable();
    /**
     * One observer serves both data lists, whichever of them is a DataSetObservable.
     */
    private ObjectAdapter.AdapterDataSetObserver observer = new ObjectAdapter.AdapterDataSetObserver(this);
    private LayoutInflater inflater;
    private int childResourceId;
    private ObjectAdapter.ObjectMapper<T> childMapper;
    private int groupResourceId;
    private ObjectAdapter.ObjectMapper<GT> groupMapper;

    /**
     * Creates a expandable list with child and group items.
     *
     * @param inflater        LayoutInflater or <code>null</code>
     *                        if the inflater service should automatically retrieved from the {@link ViewGroup}'s context
     * @param childData       data set of the child items
     * @param childResourceId Resource ID of the child item view
     * @param childMapper     Mapper for bridging data object to view
     * @param groupData       data set of the group items
     * @param groupResourceId Resource ID of the group item view
     * @param groupMapper     Mapper for bridging data object to view
     */
    public ExpandableObjectAdapter(LayoutInflater inflater,
                                   List<List<T>> childData,
                                   int childResourceId,
                                   ObjectAdapter.ObjectMapper<T> childMapper,
                                   List<GT> groupData,
                                   int groupResourceId,
                                   ObjectAdapter.ObjectMapper<GT> groupMapper) {
        this.inflater = inflater;
        this.children = childData;
        this.childResourceId = childResourceId;
        this.childMapper = childMapper;
        this.groups = groupData;
        this.groupResourceId = groupResourceId;
        this.groupMapper = groupMapper;

        // Only a list that is also a DataSetObservable is watched. With plain lists, callers must
        // call notifyDataSetChanged themselves after a change.
        if (childData instanceof DataSetObservable) {
            ((DataSetObservable) childData).registerObserver(observer);
        }
        if (groupData instanceof DataSetObservable) {
            ((DataSetObservable) groupData).registerObserver(observer);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        List<T> groupChildren = children.get(groupPosition);
        return groupChildren.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // child position in the lower 32 bits
        return childPosition & 0x7FFFFFFF;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        T data = children.get(groupPosition).get(childPosition);

        View currentView = childMapper.prepareView(childPosition, convertView, data);
        if (currentView == null) {
            final LayoutInflater infl;
            // Precondition: either an inflater was passed to the constructor or parent is
            // non-null; otherwise there is nothing to inflate with.
            if (inflater == null && parent != null) {
                infl = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } else {
                infl = inflater;
            }
            currentView = infl.inflate(childResourceId, parent, false);
        }

        childMapper.mapData(childPosition, currentView, data);

        return currentView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<T> groupChildren = children.get(groupPosition);
        return groupChildren.size();
    }

    /**
     * Example: group 2 gives groupId 0x2_0000_0000, and child 5 gives childId 5, so the combined
     * ID is 0x2_0000_0005.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return groupId | childId;
    }

    /**
     * Filling the low half with 0xFFFFFFFF keeps group IDs apart from child IDs. A child ID's low
     * half is at most 0x7FFFFFFF. Example: group 2 becomes 0x2_FFFF_FFFF.
     */
    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId | 0xFFFFFFFFL;
    }

    @Override
    public GT getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Only groups that have both a group item and a child list are shown. Example: 3 groups
        // and 2 child lists give 2 visible groups.
        return Math.min(groups.size(), children.size());
    }

    @Override
    public long getGroupId(int position) {
        // group position in the upper 32 bits
        return (long) (position & 0x7FFFFFFF) << 32;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GT data = groups.get(groupPosition);

        View currentView = groupMapper.prepareView(groupPosition, convertView, data);
        if (currentView == null) {
            final LayoutInflater infl;
            if (inflater == null && parent != null) {
                infl = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } else {
                infl = inflater;
            }
            currentView = infl.inflate(groupResourceId, parent, false);
        }

        groupMapper.mapData(groupPosition, currentView, data);

        return currentView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are derived from positions, so they change whenever items move or are inserted.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Uses the clipped group count, so a group list with no child lists counts as empty.
        if (getGroupCount() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Tells views registered through registerDataSetObserver that the data changed. This does not
     * re-read the lists.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }

}
