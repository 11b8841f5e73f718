/*
 * A FrameLayout with animation support that takes part in zoom handling. It passes scale changes
 * and draw regions down to its zoom-aware children through ZoomContentViewGroupHelper, and sends
 * draw requests and scale queries up to its parent.
 */
package com.zenratra.keosklib.viewer.scrollview.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.zenratra.keosklib.viewer.contentbox.animation.AnimationFrameLayout;

public class ZoomContentFrameLayout extends AnimationFrameLayout implements ZoomContentInterface {

    public ZoomContentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomContentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomContentFrameLayout(Context context) {
        super(context);
    }

    @Override
    public void onScaleChanged(float scale) {
        // Only direct children that implement ZoomContentInterface are notified; each of them
        // passes the call on to its own children in turn.
        ZoomContentViewGroupHelper.dispatchScaleChanged(this, scale);
    }

    @Override
    public void drawRegion(Rect r, float scale) {
        ZoomContentViewGroupHelper.dispatchDrawRegion(this, r, scale);
    }

    @Override
    public void requestDrawRegion() {
        // Only the direct parent is checked. If it is not zoom-aware, the request stops here; if
        // it is, the parent forwards it upward in the same way.
        ViewParent viewParent = getParent();
        if(viewParent instanceof ZoomContentInterface){
            ((ZoomContentInterface)viewParent).requestDrawRegion();
        }
    }

    @Override
    public float getScale() {
        ViewParent viewParent = getParent();
        if(viewParent instanceof ZoomContentInterface){
            ZoomContentInterface parentZoomContentInterface = (ZoomContentInterface) viewParent;
            return parentZoomContentInterface.getScale();
        }
        else {
            // With no zoom-aware parent the layout is treated as unscaled.
            return 1;
        }
    }
}
