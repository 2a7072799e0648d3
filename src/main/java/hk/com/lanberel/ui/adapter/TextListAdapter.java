/*
 * Shows each string of the given list as one row in Android's built-in single-text row layout; the
 * adapter keeps that list as its data.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One line of text for each entry.
 */
public final class TextListAdapter extends ArrayAdapter<String> {

    public TextListAdapter(Activity activity, ArrayList<String> lines) {
        super(activity, android.R.layout.simple_list_item_1, lines);
    }
}
