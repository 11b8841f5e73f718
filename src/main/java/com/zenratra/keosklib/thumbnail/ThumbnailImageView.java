/*
 * Measures an image view to the full offered height and narrows its width to fit the drawable's
 * aspect ratio when that is narrower than the offered width. Only the spec sizes are used; the
 * spec modes are ignored.
 */
package com.zenratra.keosklib.thumbnail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ThumbnailImageView extends AppCompatImageView {
    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThumbnailImageView(Context context) {
        super(context);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // allocate space that fits the image aspect ratio without scaling
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The drawable's width divided by its height, for example 200 / 300 = 0.667.
        float imageAspectRatio = (float) getDrawable().getIntrinsicWidth() / (float) getDrawable().getIntrinsicHeight();
        // Width the image needs at the offered height, for example 600 × 0.667 = 400.
        int computedWidth = (int) (hSpecSize * imageAspectRatio);

        // figure out what space the image would like to occupy
        if (computedWidth < MeasureSpec.getSize(widthMeasureSpec))
            wSpecSize = computedWidth;

        setMeasuredDimension(wSpecSize, hSpecSize);
    }

}
