/*
 * Checks ObjectAdapter on an ObservableList: the count and row text come from the list, and the
 * list's change and invalidation each reach the adapter's observer once.
 */
package com.solsarix.classkit.view;

import static com.solsarix.classkit.view.TextMapper.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectAdapterTest {

    @Test
    public void showsObjectsAndPassesListChangesOn() {
        Context context = RuntimeEnvironment.getApplication();
        ObservableList<String> list = new ObservableList<String>(Arrays.asList("one", "two"));
        ObjectAdapter<String> adapter = new ObjectAdapter<String>(LayoutInflater.from(context), list,
                android.R.layout.simple_list_item_1, new TextMapper<String>(String::valueOf));
        CountingObserver observer = new CountingObserver();
        adapter.registerDataSetObserver(observer);

        assertEquals(2, adapter.getCount());
        // Row 1 maps the second element, two.
        assertEquals("two", text(adapter.getView(1, null, new FrameLayout(context))));

        // add alone notifies no one; only the explicit notify calls reach the observer, while
        // getCount already reads the new size.
        list.add("three");
        list.notifyChanged();
        list.notifyInvalidated();
        assertEquals(1, observer.changed);
        assertEquals(1, observer.invalidated);
        assertEquals(3, adapter.getCount());
    }
}
