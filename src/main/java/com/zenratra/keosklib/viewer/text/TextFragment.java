/*
 * Displays one page's HTML text at a given size and accepts its data through init whether or not
 * the view exists yet. init stores the string, page and size, and applies them only once the view
 * is inflated. onCreateView replays stored values that were not yet shown. onDestroyView drops the
 * view and clears the flag, so a recreated view is filled again.
 */
package com.zenratra.keosklib.viewer.text;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.R;

public class TextFragment extends Fragment {

    private float mTextSize;
    TextView mContentTextView;
    private boolean mInialized = false;
    private String mString;
    private int mPageNo;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.text_view_layout_fragment, container, false);
        mContentTextView = mView.findViewById(R.id.content_text_view);
        if (!mInialized) {
            init(mString, mPageNo, mTextSize);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
        mContentTextView = null;
        mInialized = false;
    }

    public void init(String string, int pageNo, float textSize) {
        mString = string;
        mTextSize = textSize;
        mPageNo = pageNo;
        // With a null string or no view yet, only the values are kept and the fragment stays
        // uninitialized.
        if (mString != null && mView != null) {
            mContentTextView.setText(Html.fromHtml(mString));
            setTextSize(textSize);
            mInialized = true;
        }
    }

    public boolean isInitialized() {
        return mInialized;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public void setTextSize(float size) {
        mTextSize = size;
        // Before the view exists the size is only stored, and onCreateView applies it through
        // init.
        if (mView != null) {
            mContentTextView.setTextSize(size);
        }
    }
}
