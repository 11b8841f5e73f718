/*
 * A LinearLayout that takes part in zoom handling in the same way as ZoomContentFrameLayout. Scale
 * changes and draw regions go down to zoom-aware children, and draw requests and scale queries go
 * up to the direct parent.
 */
package com.zenratra.keosklib.viewer.scrollview.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class ZoomContentLinearLayout extends LinearLayout implements ZoomContentInterface{

    public ZoomContentLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onScaleChanged(float scale) {
        ZoomContentViewGroupHelper.dispatchScaleChanged(this, scale);
    }

    @Override
    public void drawRegion(Rect r, float scale) {
        ZoomContentViewGroupHelper.dispatchDrawRegion(this, r, scale);
    }

    @Override
    public void requestDrawRegion() {
        // The request is dropped if the direct parent does not implement ZoomContentInterface.
        ViewParent viewParent = getParent();
        if(viewParent instanceof ZoomContentInterface){
            ((ZoomContentInterface) viewParent).requestDrawRegion();
        }
    }

    @Override
    public float getScale() {
        ViewParent viewParent = getParent();
        if(viewParent instanceof ZoomContentInterface){
            ZoomContentInterface zoomContentInterface = (ZoomContentInterface) viewParent;
            return zoomContentInterface.getScale();
        }
        else {
            // Default scale used when there is no zoom-aware parent to ask.
            return 1;
        }
    }
}
