/*
 * Animates a view's layout width between two values and repaints its rounded background on each
 * frame. applyTransformation sets the width from the interpolated time, replaces the background
 * with a new DrawDisplay and requests layout. willChangeBounds tells the animation system that the
 * view's bounds change.
 */
package com.zenratra.keosklib.audio;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Resize extends Animation {
    private final View view;
    private DrawDisplay mDrawDisplay;
    private final int mOriginalWidth;
    private final int mFinalWidth;
    private final int mOffsetWidth;
    private final boolean mDirection;
    private final int mDisplayColor;
    private float mZoom;

    /**
     * @param view          The view to be resized
     * @param originalWidth the initial width
     * @param finalWidth    the target width
     * @param direction     forward or backward
     * @param displayColor  background colour of display
     * @param zoom          current zoom of display
     */
    public Resize(View view, int originalWidth, int finalWidth, boolean direction, int displayColor, float zoom) {

        this.view = view;
        this.mOriginalWidth = originalWidth;
        this.mFinalWidth = finalWidth;
        this.mOffsetWidth = mFinalWidth - mOriginalWidth;
        this.mDirection = direction;
        this.mDisplayColor = displayColor;
        this.mZoom = zoom;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        int newWidth;
        // Forward grows from originalWidth toward finalWidth, and backward starts at finalWidth
        // and returns. For example, with original 100 and final 230, time 0.25 gives 100+32=132
        // going forward and 100+97=197 going backward.
        if (mDirection)
            newWidth = (int) (mOffsetWidth * interpolatedTime);
        else
            newWidth = (int) (mOffsetWidth * (1 - interpolatedTime));

        view.getLayoutParams().width = mOriginalWidth + newWidth;
        // getWidth gives the width from the last completed layout, not the width set just above,
        // which takes effect only after the requested layout.
        mDrawDisplay = new DrawDisplay(mDisplayColor, view.getWidth(), mZoom);
        view.setBackgroundDrawable(mDrawDisplay);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        // Only the display from the latest frame can be updated here; later frames build new
        // displays from mZoom.
        if(mDrawDisplay!=null){
            mDrawDisplay.setZoom(zoom);
        }
    }
}
