package com.zenratra.keosklib.audio;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Left cap of the slide player, the counterpart of DrawButton: rounded on its left side, with a
 * small speaker mark. Geometry is built at the current zoom and the canvas is scaled back by the
 * zoom when drawing.
 */
public class LeftImage extends Drawable {
    private final int mButtonColor;
    private final int mRightSideColor;
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShapeDrawable mShape;
    private float mZoom;

    public LeftImage(int buttonColor, int rightSideColor) {
        mButtonColor = buttonColor;
        mRightSideColor = rightSideColor;
        mZoom = 1;
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(1 / mZoom, 1 / mZoom);
        mShape.draw(canvas);
        // Mark coordinates are in unzoomed units of the 30 x 30 cap. They are multiplied by zoom
        // here and scaled back by the canvas: a bar at x 10..14 and a circle of radius 4 at (18,
        // 15).
        canvas.drawRect(10 * mZoom, 12 * mZoom, 14 * mZoom, 18 * mZoom, mMarkPaint);
        canvas.drawCircle(18 * mZoom, 15 * mZoom, 4 * mZoom, mMarkPaint);
        canvas.restore();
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

    private void init() {
        // Radii pairs run top-left, top-right, bottom-right, bottom-left. Only the left corners
        // are rounded, by 15 (half of 30), so the left side is a half circle.
        float[] round = new float[]{mZoom * 15, mZoom * 15, 0, 0, 0, 0, mZoom * 15, mZoom * 15};
        mShape = new ShapeDrawable(new RoundRectShape(round, null, null));
        mShape.getPaint().setColor(mButtonColor);
        mShape.setBounds(0, 0, (int) (30 * mZoom), (int) (30 * mZoom));
        mMarkPaint.setColor(mRightSideColor);
    }

    /**
     * Rebuilds the shape at the new zoom. draw scales by 1 / zoom, so the zoom is expected to be
     * above 0.
     */
    public void setZoom(float zoom) {
        mZoom = zoom;
        init();
    }
}
