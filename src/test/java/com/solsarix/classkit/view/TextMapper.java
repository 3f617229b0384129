/*
 * Supplies a minimal ObjectMapper for adapter tests, turning each object into a string with a
 * caller-given function and writing it into the row, plus a helper that reads that text back.
 */
package com.solsarix.classkit.view;

import android.view.View;
import android.widget.TextView;

import java.util.function.Function;

/**
 * Mapper as a caller writes one: reuses a given view, else lets the adapter inflate, and shows a
 * text of the object in the TextView that android.R.layout.simple_list_item_1 is.
 */
class TextMapper<T> implements ObjectAdapter.ObjectMapper<T> {
    private final Function<T, String> text;

    TextMapper(Function<T, String> text) { this.text = text; }

    public View prepareView(int position, View contentView, T obj) { return contentView; }

    /**
     * Any layout whose root is not a TextView fails here with ClassCastException.
     */
    public void mapData(int position, View contentView, T obj) {
        ((TextView) contentView).setText(text.apply(obj));
    }

    static String text(View view) { return ((TextView) view).getText().toString(); }
}
