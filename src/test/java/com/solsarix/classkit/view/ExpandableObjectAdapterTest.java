/*
 * Checks ExpandableObjectAdapter with plain strings for groups and children. Views must come from
 * the right group or child, changes to either observable list must reach the adapter's observers,
 * the group count follows the child lists, and ids combine group and child.
 */
package com.solsarix.classkit.view;

import static com.solsarix.classkit.view.TextMapper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandableObjectAdapterTest {
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
    /**
     * One mapper serves both groups and children, so each view's text is just the string.
     */
    private final TextMapper<String> mapper = new TextMapper<String>(String::valueOf);

    private ExpandableObjectAdapter<String, String> adapter(List<List<String>> children, List<String> groups) {
        // No inflater: the views inflate through the parent's context.
        return new ExpandableObjectAdapter<String, String>(null, children, android.R.layout.simple_list_item_1, mapper,
                groups, android.R.layout.simple_expandable_list_item_1, mapper);
    }

    @Test
    public void mapsGroupsAndChildrenAndPassesChangesOn() {
        ObservableList<List<String>> children = new ObservableList<List<String>>(
                Arrays.asList(Arrays.asList("a1", "a2"), Arrays.asList("b1")));
        ObservableList<String> groups = new ObservableList<String>(Arrays.asList("A", "B", "C"));
        ExpandableObjectAdapter<String, String> adapter = adapter(children, groups);
        CountingObserver observer = new CountingObserver();
        adapter.registerDataSetObserver(observer);

        // Group 1 shows B, and child 1 of group 0 shows the second child, a2.
        assertEquals("B", text(adapter.getGroupView(1, false, null, parent)));
        assertEquals("a2", text(adapter.getChildView(0, 1, true, null, parent)));

        // Both lists are observed: a change of the child lists and an invalidation of the groups
        // each reach the observer once.
        children.notifyChanged();
        groups.notifyInvalidated();
        assertEquals(1, observer.changed);
        assertEquals(1, observer.invalidated);
    }

    @Test
    public void countsOnlyGroupsWithChildListsAndCombinesIds() {
        ExpandableObjectAdapter<String, String> adapter = adapter(
                Arrays.asList(Arrays.asList("a1", "a2"), Arrays.asList("b1")), Arrays.asList("A", "B", "C"));
        // There are three groups but only two child lists, so the count is 2 and group C is left
        // out.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertFalse(adapter.isEmpty());
        // With no child lists the adapter is empty, even though a group is present.
        assertTrue(adapter(Collections.<List<String>>emptyList(), Arrays.asList("A")).isEmpty());

        long groupId = adapter.getGroupId(2);
        // Worked example: group id 2 goes into the upper 32 bits and child id 5 into the lower
        // ones, giving 0x2_0000_0005.
        assertEquals(0x2_0000_0005L, adapter.getCombinedChildId(groupId, adapter.getChildId(2, 5)));
        // A group's combined id has all lower 32 bits set, 0x2_FFFF_FFFF for group 2.
        assertEquals(0x2_FFFF_FFFFL, adapter.getCombinedGroupId(groupId));
    }
}
