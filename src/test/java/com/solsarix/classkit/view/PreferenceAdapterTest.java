/*
 * Checks under Robolectric that a PreferenceAdapter renders each preference through a TextMapper
 * and notifies registered observers when a preference value changes. It also checks that a second
 * adapter, built over new preferences with the same keys, shows the changed value, and that
 * setDefaultItemValues restores the values the preferences were constructed with.
 */
package com.solsarix.classkit.view;

import static com.solsarix.classkit.view.TextMapper.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.solsarix.classkit.preference.Preference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Renders a row as key=value, so a preference volume with value 5 reads back as "volume=5".
     */
    private final TextMapper<Preference> mapper = new TextMapper<Preference>(p -> p.getKey() + "=" + p.getValue());

    private PreferenceAdapter adapter(Preference... preferences) {
        // simple_list_item_1 is a bare TextView, which TextMapper casts the row to.
        return new PreferenceAdapter(context, Arrays.asList(preferences), android.R.layout.simple_list_item_1, mapper);
    }

    @Test
    public void keepsValuesFromOneAdapterToTheNextAndResetsThem() {
        Preference volume = new Preference("volume", "5");
        PreferenceAdapter adapter = adapter(volume, new Preference("name", "anna"));
        CountingObserver observer = new CountingObserver();
        adapter.registerDataSetObserver(observer);
        // With a null convertView the adapter has to produce a fresh row.
        assertEquals("volume=5", text(adapter.getView(0, null, new FrameLayout(context))));

        volume.setValue("9");
        // One value change is expected to reach the observer exactly once.
        assertEquals(1, observer.changed);

        // As after a restart: new preferences over the same keys show the stored values.
        PreferenceAdapter restarted = adapter(new Preference("volume", "5"), new Preference("name", "anna"));
        // The constructor value 5 is overridden by the 9 set on the earlier instance with the same
        // key.
        assertEquals("volume=9", text(restarted.getView(0, null, new FrameLayout(context))));

        CountingObserver restartedObserver = new CountingObserver();
        restarted.registerDataSetObserver(restartedObserver);
        restarted.setDefaultItemValues();
        // Resetting the two items is expected to give two notifications.
        assertEquals(2, restartedObserver.changed);
        assertEquals("volume=5", text(restarted.getView(0, null, new FrameLayout(context))));
        assertEquals("name=anna", text(restarted.getView(1, null, new FrameLayout(context))));
    }
}
