package com.zenratra.keosklib.viewer.scrollview.content;

import android.graphics.Rect;

/**
 * A view inside the zoom scroll view that follows its scale and draws only the visible region.
 */
public interface ZoomContentInterface {

    /**
     * Called with the zoom view's new scale.
     */
    void onScaleChanged(float scale);

    /**
     * @param region the visible part of this view, in its own scaled coordinates
     * @param scale  the current scale
     */
    void drawRegion(Rect region, float scale);

    /**
     * Asks for drawRegion to be called again.
     */
    void requestDrawRegion();

    float getScale();
}
