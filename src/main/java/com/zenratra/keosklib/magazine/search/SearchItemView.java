/*
 * A list row that renders a search hit's HTML preview and exposes two image views for the left and
 * right page thumbnails of its spread.
 */
package com.zenratra.keosklib.magazine.search;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratra.keosklib.R;

public class SearchItemView extends RelativeLayout {

    private ImageView mSearchImageViewLeft, mSearchImageViewRight;
    private TextView mSearchResultPreview;


    public SearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call once after inflation and before showSearchItem or the image getters; until then all
     * three view fields are null.
     */
    public void setup() {
        mSearchImageViewLeft = (ImageView) findViewById(R.id.search_image_view_left);
        mSearchImageViewRight = (ImageView) findViewById(R.id.search_image_view_right);
        mSearchResultPreview = (TextView) findViewById(R.id.search_preview_result);
    }

    public void showSearchItem(SearchItem pSearchItem) {
        if (pSearchItem != null) {
            // Rendered as HTML so that highlight markup in the preview shows; a null item leaves a
            // recycled row's previous text in place.
            mSearchResultPreview.setText(Html.fromHtml(pSearchItem.getSearchResultPreview()));
        }
    }

    public ImageView getLeftImageView() {
        return mSearchImageViewLeft;
    }

    public ImageView getRightImageView() {
        return mSearchImageViewRight;
    }
}
