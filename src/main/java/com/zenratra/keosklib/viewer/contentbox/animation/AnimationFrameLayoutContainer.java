/*
 * Draws its children rotated by a stored angle about its own measured center;
 * setChildViewsRotation only stores the angle, which takes effect at the next draw.
 */
package com.zenratra.keosklib.viewer.contentbox.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;

public class AnimationFrameLayoutContainer extends ZoomContentFrameLayout {

    private float mDegrees = 0f;

    public AnimationFrameLayoutContainer(Context context) {
        super(context);
    }

    public AnimationFrameLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationFrameLayoutContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChildViewsRotation(float degrees) {
        mDegrees = degrees;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // As in the outer layout, angle and pivot are truncated to int, and save and restore
        // confine the rotation to the children.
        canvas.rotate((int) mDegrees,
                (int) ((double) getMeasuredWidth() / 2d),
                (int) ((double) getMeasuredHeight() / 2d));

        super.dispatchDraw(canvas);

        canvas.restore();
    }
}
