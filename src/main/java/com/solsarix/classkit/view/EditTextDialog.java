/*
 * An AlertDialog whose only content is one EditText. Callers set the title, default text and line
 * limits before showing it. Pressing OK passes the EditText and its current text to the listener,
 * while Cancel only closes the dialog. The title and text are written to the saved-instance Bundle
 * and put back on restore, so they survive the dialog being recreated.
 */
package com.solsarix.classkit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

public class EditTextDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTextSetListener {
        void onTextSet(EditText editText, String text);
    }

    /**
     * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String TITLE = "caption";
    private static final String TEXT = "text";

    private final EditText mEditText;
    private String mDialogTitle = "";
    /**
     * May be null; OK then just closes the dialog without reporting the text.
     */
    private final OnTextSetListener mCallback;


    public EditTextDialog(Context context, OnTextSetListener callback) {
        super(context);
        mEditText = new EditText(context);
        mCallback = callback;
        init(context, null);
    }

    public EditTextDialog(Context context, int theme, OnTextSetListener callback) {
        super(context, theme);
        mEditText = new EditText(context);
        mCallback = callback;
        init(context, null);
    }

    /**
     * Both constructors pass a null title, so mDialogTitle stays null until setDialogTitle is
     * called.
     */
    private void init(Context context, String title) {
        mDialogTitle = title;
        setView(mEditText);
        setTitle(title);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        // With no listener, Cancel closes the dialog and never reaches onClick, so onClick only
        // runs for the OK button.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    /**
     * 设置 EditTextDialog 标题
     *
     * @param dialogTitle 标题
     */
    public void setDialogTitle(String dialogTitle) {
        // The title is kept in a field so onSaveInstanceState can store it.
        mDialogTitle = dialogTitle;
        setTitle(mDialogTitle);
    }

    /**
     * 设置 EditText 默认内容
     *
     * @param defaultText 默认内容
     */
    public void setDefaultText(String defaultText) {
        mEditText.setText(defaultText);
    }

    /**
     * 设置 EditText 最小行数
     *
     * @param minLines 最小行数
     */
    public void setMinLines(int minLines) {
        mEditText.setMinLines(minLines);
    }

    /**
     * 设置 EditText 最大行数
     *
     * @param maxLines 最大行数
     */
    public void setMaxLines(int maxLines)
    {
        mEditText.setMaxLines(maxLines);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            mEditText.clearFocus();
            mCallback.onTextSet(mEditText, mEditText.getText().toString());
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putString(TEXT, mEditText.getText().toString());
        state.putString(TITLE, mDialogTitle);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String text = savedInstanceState.getString(TEXT);
        // The title comes from the Bundle and not from the dialog, so it is applied again with
        // setTitle below.
        mDialogTitle = savedInstanceState.getString(TITLE);
        mEditText.setText(text);
        setTitle(mDialogTitle);
    }

}
