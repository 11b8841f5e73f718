package com.zenratra.keosklib.cover.newstorefront.interfaces;

import android.view.View;

import com.zenratra.keosklib.cover.CoverItem;

/**
 * The interface which is needed by a RecyclerView of the horizontal lists in the classic list layout
 * to report the user interactions to the parent fragment.
 */

public interface NewStorefrontHorizontalListClickListener {

    /**
     * Called when list item has been clicked or tapped.
     */
    void onHorizontalListItemClick(CoverItem coverItem, int position, View view);

    /**
     * Called when the delete button has been clicked or tapped.
     */
    void onHorizontalListDeleteClick(CoverItem coverItem, int position, View view);

    /**
     * Called when the download button has been clicked or tapped.
     */
    void onHorizontalListDownloadClick(CoverItem coverItem, int position, View view);
}
