/*
 * Shows one table-of-contents section as a vertical list of article rows, built from a list of
 * ArticleSummary objects. Tapping a row tracks the click and asks the host interface to jump to
 * that article.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.tracking.TrackingManager;

import java.util.ArrayList;

public class MagazineToolbarIndexItem extends RelativeLayout {

    /**
     * Set by the adapter when the row is created; setDataInView and the row clicks use it without
     * a null check.
     */
    public MagazineToolbar.MagazineToolbarInterface mMagazineToolbarInterface;

    public MagazineToolbarIndexItem(Context context) {
        super(context);
    }

    public MagazineToolbarIndexItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineToolbarIndexItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the list from scratch on every bind, so a recycled item never keeps rows from its
     * previous section; an empty list leaves it with no rows.
     */
    public void setDataInView(ArrayList<ArticleSummary> summaries) {
        LinearLayout linearLayout = findViewById(R.id.magazine_toolbar_index_list);

        linearLayout.removeAllViews();

        for (int count = 0; count < summaries.size(); count++) {
            // Inflated against this view with attachToRoot false, so it takes its layout
            // parameters from here, and it is then added to the inner LinearLayout.
            MagazineToolbarIndexListItem indexListItem = (MagazineToolbarIndexListItem) LayoutInflater.from(getContext()).inflate(R.layout.magazine_toolbar_index_list_item, this, false);

            indexListItem.setMagazineId(mMagazineToolbarInterface.getCoverItem().getMagId());

            indexListItem.setDataInView(summaries.get(count));

            linearLayout.addView(indexListItem);

            indexListItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MagazineToolbarIndexListItem item = (MagazineToolbarIndexListItem) v;

                    // Tracked with page 0 and the article's unformatted title; the jump then uses
                    // the summary's external id.
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.TOC_ARTICLE_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, item.mArticleSummary.getTitleNonFormatted());

                    mMagazineToolbarInterface.jumpToArticle(item.mArticleSummary.getExternalId());
                }
            });
        }
    }
}
