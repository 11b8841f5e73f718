/*
 * Draws a play/pause button as a block with rounded corners on its right side. It shows a play
 * triangle or two pause bars depending on whether setMedia last received a non-null player. init
 * builds the shape, paints and path in coordinates multiplied by mZoom. The constructor runs init
 * at zoom 1 and setZoom runs it again, while draw removes the factor with a 1/mZoom canvas scale.
 */
package com.zenratra.keosklib.audio;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;

/**
 * Play / pause button drawable. Two pause bars are drawn while a media player is set,
 * otherwise a play triangle. Geometry is built at the current zoom and the canvas is
 * scaled back by the zoom when drawing.
 */

public class DrawButton extends Drawable {
    private final Paint mBlueForPause = new Paint();
    private final Paint mBlueStrokeAndFill = new Paint();
    private final int mButtonColor;
    private final int mTextColor;
    private Path mPathTriangle;
    private ShapeDrawable mShape;

    private float mZoom;
    private MediaPlayer mMediaPlayer;


    public DrawButton(int colour, int textColour) {
        mButtonColor = colour;
        mTextColor = textColour;
        mZoom = 1;
        // init has to run here because draw uses mShape and mPathTriangle, which stay null until
        // it does.
        init();
    }

    public void setMedia(MediaPlayer media) {
        mMediaPlayer = media;
        // The icon depends only on whether the player is null, not on whether it is playing, so a
        // redraw is requested on each change.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The geometry was built at mZoom times its base size and this scale brings it back; for
        // example, at zoom 2 the 78x60 shape covers 39x30 canvas units.
        canvas.scale(1 / mZoom, 1 / mZoom);
        mShape.draw(canvas);
        if (mMediaPlayer != null) {
            canvas.drawLine(8 * mZoom, 5 * mZoom, 8 * mZoom, 25 * mZoom, mBlueForPause);
            canvas.drawLine(22 * mZoom, 5 * mZoom, 22 * mZoom, 25 * mZoom, mBlueForPause);
        } else {
            canvas.drawPath(mPathTriangle, mBlueStrokeAndFill);
        }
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
        // RoundRectShape takes corner radii in pairs clockwise from top-left, so only the
        // top-right and bottom-right corners are rounded, with radius 15 times the zoom.
        float[] round = new float[]{0, 0, mZoom * 15, mZoom * 15, mZoom * 15, mZoom * 15, 0, 0};
        mShape = new ShapeDrawable(new RoundRectShape(round, null, null));
        mShape.getPaint().setColor(mButtonColor);
        mShape.setBounds(0, 0, (int) (39 * mZoom), (int) (30 * mZoom));

        mBlueForPause.setAntiAlias(true);
        mBlueForPause.setColor(mTextColor);
        mBlueForPause.setStrokeWidth(8 * mZoom);

        mPathTriangle = new Path();
        mPathTriangle.moveTo(10 * mZoom, 7 * mZoom);
        mPathTriangle.lineTo(30 * mZoom, 15 * mZoom);
        mPathTriangle.lineTo(10 * mZoom, 23 * mZoom);
        mPathTriangle.close();

        mBlueStrokeAndFill.setAntiAlias(true);
        mBlueStrokeAndFill.setColor(mTextColor);
        mBlueStrokeAndFill.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        // This does not invalidate the drawable; SlidePlayer.setZoom calls invalidateSelf after
        // it.
        init();
    }
}
