/*
 * Checks HeaderObjectAdapter, which lays out a header row before each sub-list of items in one
 * flat list. Rows map to headers or items by position, and headers and disabled items are not
 * enabled. Header views come from the mapper while item views are inflated. Setters and notify
 * calls rebuild the rows and tell observers.
 */
package com.solsarix.classkit.view;

import static com.solsarix.classkit.view.TextMapper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderObjectAdapterTest {

    /**
     * Carries an enabled flag, which decides isEnabled for the item's row.
     */
    static class Item implements Enablable {
        final String name;
        boolean enabled;

        Item(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        public void setEnabled(boolean isEnabled) { enabled = isEnabled; }

        public boolean isEnabled() { return enabled; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final ViewGroup parent = new FrameLayout(context);
    /** The mapper builds header views itself and leaves item views to the adapter's inflater. */
    private final HeaderObjectAdapter.HeaderObjectMapper<Item, String> mapper =
            new HeaderObjectAdapter.HeaderObjectMapper<Item, String>() {
                public View prepareHeaderView(int position, View contentView, String header) {
                    TextView view = new TextView(context);
                    // The tag marks views built here, so a test can tell them apart from inflated
                    // ones.
                    view.setTag("header");
                    return view;
                }

                public void mapHeader(int position, View view, String header) { ((TextView) view).setText(header); }

                // Returning null makes the adapter inflate the item layout itself, as the text1 id
                // check below shows.
                public View prepareView(int position, View contentView, Item item) { return null; }

                public void mapData(int position, View view, Item item) { ((TextView) view).setText(item.name); }
            };

    @Test
    public void laysOutHeadersAndItemsByPosition() {
        // Sub-list sizes [2, 0, 3]: headers at rows 0, 3 and 4.
        HeaderObjectAdapter<Item, String> adapter = new HeaderObjectAdapter<Item, String>(LayoutInflater.from(context),
                Arrays.asList("H1", "H2", "H3"), android.R.layout.simple_list_item_1,
                Arrays.asList(Arrays.asList(new Item("a", true), new Item("b", false)), Collections.<Item>emptyList(),
                        Arrays.asList(new Item("c", true), new Item("d", true), new Item("e", true))),
                android.R.layout.simple_list_item_1, mapper);

        // Three headers plus 2 + 0 + 3 items gives 8 rows: H1, a, b, H2, H3, c, d, e.
        assertEquals(8, adapter.getCount());
        // Header rows give their header string and item rows give the Item, so callers must cast.
        assertEquals("H2", adapter.getItem(3));
        assertEquals("d", ((Item) adapter.getItem(6)).name);
        // Row 4 is H3, directly after the empty H2 section, and row 5 is its first item, c.
        assertEquals(HeaderObjectAdapter.TYPE_ITEM_HEADER, adapter.getItemViewType(4));
        assertEquals(HeaderObjectAdapter.TYPE_ITEM_REGULAR, adapter.getItemViewType(5));
        // Headers are never enabled; row 2 is b, disabled through its own flag.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(2));
        assertFalse(adapter.isEnabled(4));

        // Header rows get the mapper's own view, tagged header.
        View header = adapter.getView(4, null, parent);
        assertEquals("header", header.getTag());
        assertEquals("H3", text(header));
        View item = adapter.getView(6, null, parent);
        // Item rows use simple_list_item_1, whose text view has the id text1.
        assertEquals(android.R.id.text1, item.getId());
        assertEquals("d", text(item));
    }

    @Test
    public void settersAndNotifyCallsRebuildRowsAndTellObservers() {
        // Built with layouts only, so the adapter starts without rows.
        HeaderObjectAdapter<Item, String> adapter = new HeaderObjectAdapter<Item, String>(LayoutInflater.from(context),
                android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1, mapper);
        CountingObserver observer = new CountingObserver();
        adapter.registerDataSetObserver(observer);
        assertTrue(adapter.isEmpty());

        List<Item> items = new ArrayList<Item>(Arrays.asList(new Item("x", true)));
        // The two setters together account for the changed count of 2 below.
        adapter.setElements(Arrays.asList(items));
        adapter.setHeaders(Arrays.asList("X"));
        // One header plus one item.
        assertEquals(2, adapter.getCount());
        assertEquals("X", text(adapter.getView(0, null, parent)));
        assertEquals(2, observer.changed);

        // Adding to the list handed to setElements shows up once notifyDataSetInvalidated rebuilds
        // the rows: one header plus two items.
        items.add(new Item("y", true));
        adapter.notifyDataSetInvalidated();
        assertEquals(3, adapter.getCount());
        assertEquals(1, observer.invalidated);
    }
}
