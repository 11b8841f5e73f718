/*
 * Draws a rectangle with all corners rounded in one colour, used as a view background, mWidth wide
 * and 30 tall in canvas units. As with the play button, the shape is built at mZoom times that
 * size and draw scales the canvas by 1/mZoom; setZoom rebuilds it.
 */
package com.zenratra.keosklib.audio;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class DrawDisplay extends Drawable {
    private final int mDisplayColor;
    private final int mWidth;
    private ShapeDrawable mShape;
    private float mZoom;


    public DrawDisplay(int colour, int width, float zoom) {
        mZoom = zoom;
        mDisplayColor = colour;
        mWidth = width;
        initShape();
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(1 / mZoom, 1 / mZoom);
        mShape.draw(canvas);
        canvas.restore();
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        initShape();
    }

    private void initShape() {
        float[] round = new float[]{mZoom * 15, mZoom * 15, mZoom * 15, mZoom * 15, mZoom * 15, mZoom * 15, mZoom * 15, mZoom * 15};
        mShape = new ShapeDrawable(new RoundRectShape(round, null, null));
        mShape.getPaint().setColor(mDisplayColor);
        // One pixel is taken off the width; for example, width 230 at zoom 1 gives bounds of
        // 229x30.
        mShape.setBounds(0, 0, (int) (mWidth * mZoom - 1), (int) (mZoom * 30));
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
