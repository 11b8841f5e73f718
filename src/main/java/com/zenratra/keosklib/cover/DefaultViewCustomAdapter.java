/*
 * ArrayAdapter of strings that keeps the data list, the context, a layout inflater, and square
 * AbsListView layout params for image views.
 */
package com.zenratra.keosklib.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.zenratra.keosklib.util.Util;

import java.util.List;

public class DefaultViewCustomAdapter extends ArrayAdapter<String> {
    private final List<String> mListData;
    private final Context mContext;
    private static final int IMAGE_VIEW_SIZE = 48;
    private final LayoutInflater mInflater;
    private final AbsListView.LayoutParams mImageParams;

    public DefaultViewCustomAdapter(Context context, int layoutResourceId, List<String> data) {
        super(context, layoutResourceId, data);
        mListData = data;
        mContext = context;
        int size = IMAGE_VIEW_SIZE;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both sides are 48 dp, converted to pixels for this context's display by
        // Util.convertDpToPx.
        mImageParams = new AbsListView.LayoutParams(Util.convertDpToPx(context, size), Util.convertDpToPx(context, size));
    }
}
