/*
 * Shows an EditTextDialog on an activity and checks that its title, default text and line limits
 * reach the EditText. OK must pass the typed text to the listener, while Cancel passes nothing.
 * The typed text and title must also survive onSaveInstanceState into a new dialog.
 */
package com.solsarix.classkit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> texts = new ArrayList<String>();

    private EditTextDialog showDialog() {
        // The listener records each text it receives, so texts shows what the dialog handed on and
        // how often.
        EditTextDialog dialog = new EditTextDialog(activity, (editText, text) -> texts.add(text));
        dialog.setDialogTitle("Name");
        dialog.setDefaultText("anna");
        dialog.show();
        return dialog;
    }

    private static void click(EditTextDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so that any work the click posts has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okHandsTheTypedTextOnAndCancelDoesNot() {
        EditTextDialog dialog = showDialog();
        // Set after show, so the limits must apply to the EditText already on screen.
        dialog.setMinLines(2);
        dialog.setMaxLines(4);
        // The shadow's view is the dialog's content view, here the EditText itself.
        EditText editText = (EditText) shadowOf(dialog).getView();
        assertEquals("Name", shadowOf(dialog).getTitle().toString());
        assertEquals("anna", editText.getText().toString());
        assertEquals(2, editText.getMinLines());
        assertEquals(4, editText.getMaxLines());

        editText.setText("berta");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(texts.isEmpty());

        // Shown again after Cancel; the text typed earlier is still there, so OK hands on berta.
        dialog.show();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("berta"), texts);
    }

    @Test
    public void typedTextAndTitleSurviveSaveAndRestore() {
        EditTextDialog dialog = showDialog();
        ((EditText) shadowOf(dialog).getView()).setText("berta");
        Bundle state = dialog.onSaveInstanceState();

        // The new dialog gets no title or default text from setters, so the title checked below
        // can only come from the bundle.
        EditTextDialog restored = new EditTextDialog(activity, (editText, text) -> texts.add(text));
        restored.onRestoreInstanceState(state);
        restored.show();
        assertEquals("Name", shadowOf(restored).getTitle().toString());
        // berta rather than the default anna shows that the typed text was restored.
        click(restored, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("berta"), texts);
    }
}
