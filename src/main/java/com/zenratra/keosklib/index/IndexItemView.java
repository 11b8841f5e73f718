/*
 * Row view for one index entry in the list. After inflation, setup must be called once to cache
 * the child views. showIndexItem then fills them from an IndexItem, and the adapter loads the row
 * picture into the view returned by getItemImageView. Calling showIndexItem before setup would
 * dereference null fields.
 */
package com.zenratra.keosklib.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratra.keosklib.R;

public class IndexItemView extends RelativeLayout {

    private TextView mSectionText;
    private TextView mPageNumbersText;
    private TextView mHeadlineText;
    private TextView mDescriptionText;
    private ImageView mVideoIcon;
    private ImageView mAudioIcon;
    private ImageView mGalleryIcon;
    private ImageView mLinkIcon;
    private ImageView mDownloadIcon;
    private ImageView mItemImage;

    public IndexItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method needs to be called to look up all fields of all IndexItemViews, i.e. the ListView items
     */
    public void setup() {
        mSectionText = (TextView) findViewById(R.id.section_text);
        mPageNumbersText = (TextView) findViewById(R.id.page_numbers_text);
        mHeadlineText = (TextView) findViewById(R.id.headline_text);
        mDescriptionText = (TextView) findViewById(R.id.description_text);
        mItemImage = (ImageView) findViewById(R.id.item_image);
        mVideoIcon = (ImageView) findViewById(R.id.video_icon);
        mAudioIcon = (ImageView) findViewById(R.id.audio_icon);
        mLinkIcon = (ImageView) findViewById(R.id.link_icon);
        mDownloadIcon = (ImageView) findViewById(R.id.download_icon);
        mGalleryIcon = (ImageView) findViewById(R.id.gallery_icon);
    }

    public void showIndexItem(IndexItem indexItem) {
        // A null entry leaves the row unchanged, so a recycled row keeps showing its earlier
        // content.
        if (indexItem != null) {
            mSectionText.setText(indexItem.getSection());
            // Page label example: from 12 and to 15 gives "12-15", while from 12 and to 0 gives
            // just "12".
            String pageNumbers = "" + indexItem.getFrom();
            if (indexItem.getTo() > 0) {
                pageNumbers += "-" + indexItem.getTo();
            }
            mPageNumbersText.setText(pageNumbers);
            mHeadlineText.setText(indexItem.getHeadline());
            mDescriptionText.setText(indexItem.getDescription());
            // Each flag maps to VISIBLE or GONE. GONE removes the icon from the layout, so the
            // remaining icons close up.
            IndexItemIcons icons = indexItem.getIndexItemIcons();
            setIconVisibility(mVideoIcon, icons.hasVideo());
            setIconVisibility(mAudioIcon, icons.hasAudio());
            setIconVisibility(mLinkIcon, icons.hasLink());
            setIconVisibility(mDownloadIcon, icons.hasDownload());
            setIconVisibility(mGalleryIcon, icons.hasGallery());
        }
    }

    public ImageView getItemImageView() {
        return mItemImage;
    }

    /**
     * Both states are written on every call because recycled rows would otherwise keep the
     * visibility left by the entry they showed before.
     */
    private static void setIconVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
