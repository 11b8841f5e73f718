/*
 * Horizontal row that shows one two-page thumbnail. After inflation it finds its two image views
 * and two labels by id. showThumbnailItem fills in only the labels, while callers reach the image
 * views through the getters to load images themselves. Every touch records which half of the row
 * it landed on, so a click handler can ask getTouchSide which page was chosen.
 */
package com.zenratra.keosklib.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratra.keosklib.R;

public class ThumbnailItemView extends LinearLayout {
    public enum TouchSide { LEFT_SIDE_TOUCH, RIGHT_SIDE_TOUCH }

    /**
     * Reports left until the first touch arrives.
     */
    private TouchSide mTouchSide = TouchSide.LEFT_SIDE_TOUCH;

    private ThumbnailImageView mLeftImage;
    private ThumbnailImageView mRightImage;
    private TextView mLeftText;
    private TextView mRightText;

    public ThumbnailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * The inflated layout must contain children with these four ids; otherwise the fields stay
     * null.
     */
    private void init() {
        mLeftImage = findViewById(R.id.thumbnail_image_left);
        mRightImage = findViewById(R.id.thumbnail_image_right);
        mLeftText = findViewById(R.id.thumbnail_text_left);
        mRightText = findViewById(R.id.thumbnail_text_right);
    }

    /**
     * A null item leaves the labels showing whatever they showed before.
     */
    public void showThumbnailItem(ThumbnailItem thumbnailItem) {
        if (thumbnailItem != null) {
            mLeftText.setText(thumbnailItem.getLeftPageLabel());
            mRightText.setText(thumbnailItem.getRightPageLabel());
        }
    }

    public ImageView getLeftImageView() {
        return mLeftImage;
    }

    public ImageView getRightImageView() {
        return mRightImage;
    }

    public TouchSide getTouchSide() {
        return mTouchSide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The touch x is measured from the view's left edge. Integer halving means a width of 301
        // splits at 150, so x 150.5 counts as right.
        if (motionEvent.getX() < getWidth() / 2) {
            mTouchSide = TouchSide.LEFT_SIDE_TOUCH;
        } else {
            mTouchSide = TouchSide.RIGHT_SIDE_TOUCH;
        }

        // Calling super keeps normal click handling, so the side is already recorded when a click
        // fires on release.
        return super.onTouchEvent(motionEvent);
    }
}
