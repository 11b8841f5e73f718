/*
 * Draws from state that the setters fill. init picks the paint colours, setPlayerSize asks for a
 * new layout, and setMax, setProgress and setMediaPlayer each ask for a redraw. setZoom only
 * stores the factor, so a new zoom shows at the next redraw that something else triggers.
 */
package com.zenratra.keosklib.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.zenratra.keosklib.util.Colour;

/**
 * Round audio player: a play / pause button inside a ring that fills with the playing progress.
 * Like DrawButton, the geometry is built at the current zoom and the canvas is scaled back by
 * the zoom when drawing, so the player stays sharp when the page is zoomed.
 */
public class CircleProgress extends View {

    /**
     * Ring thickness as a share of the zoomed size: a player of 100 at zoom 2 is drawn 200 wide
     * with a 24-wide ring.
     */
    private static final float RING_WIDTH_RATIO = 0.12f;

    private final Paint mDisplayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSymbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mPlayerSize;
    private int mMax;
    private int mProgress;
    private float mZoom = 1;
    private MediaPlayer mMediaPlayer;

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int displayColor, int buttonColor, int textColor) {
        mDisplayPaint.setColor(Colour.colourToHex(displayColor));
        mDisplayPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Colour.colourToHex(textColor));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mButtonPaint.setColor(Colour.colourToHex(buttonColor));
        mSymbolPaint.setColor(Colour.colourToHex(textColor));
        mSymbolPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Width and height of the player in page pixels.
     */
    public void setPlayerSize(int playerSize) {
        mPlayerSize = playerSize;
        requestLayout();
    }

    /**
     * A player that is set shows the pause symbol, none the play symbol.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setZoom(float zoom) {
        // A zero or negative zoom falls back to 1, which keeps the 1 / mZoom scale in onDraw
        // finite.
        mZoom = zoom > 0 ? zoom : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mPlayerSize, widthMeasureSpec), resolveSize(mPlayerSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = mPlayerSize * mZoom;
        float ring = size * RING_WIDTH_RATIO;
        float center = size / 2;
        // The stroke is centred on the oval, so insetting the oval by half the ring keeps the
        // whole ring inside the view: size 200 and ring 24 give 12 to 188.
        RectF ringRect = new RectF(ring / 2, ring / 2, size - ring / 2, size - ring / 2);

        canvas.save();
        canvas.scale(1 / mZoom, 1 / mZoom);

        // The disc's radius, center - ring, meets the ring's inner edge: 100 - 24 = 76, and the
        // ring spans 76 to 100 from the centre.
        canvas.drawCircle(center, center, center - ring, mButtonPaint);
        mDisplayPaint.setStrokeWidth(ring);
        canvas.drawOval(ringRect, mDisplayPaint);
        // Without a max no arc is drawn, which also avoids dividing by zero.
        if (mMax > 0) {
            mProgressPaint.setStrokeWidth(ring);
            // The arc starts at the top and grows clockwise, with progress capped at max: 30 of
            // 120 sweeps 90 degrees.
            canvas.drawArc(ringRect, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mProgressPaint);
        }

        float symbol = size / 4;
        if (mMediaPlayer != null) {
            // Pause bars are centred half a symbol left and right of the centre: size 200 gives
            // symbol 50 and bars 20 wide spanning 65 to 85 and 115 to 135.
            float bar = symbol / 2.5f;
            canvas.drawRect(center - symbol / 2 - bar / 2, center - symbol / 2, center - symbol / 2 + bar / 2, center + symbol / 2, mSymbolPaint);
            canvas.drawRect(center + symbol / 2 - bar / 2, center - symbol / 2, center + symbol / 2 + bar / 2, center + symbol / 2, mSymbolPaint);
        } else {
            Path triangle = new Path();
            triangle.moveTo(center - symbol / 2, center - symbol / 2 - symbol / 6);
            triangle.lineTo(center + symbol / 2 + symbol / 6, center);
            triangle.lineTo(center - symbol / 2, center + symbol / 2 + symbol / 6);
            triangle.close();
            canvas.drawPath(triangle, mSymbolPaint);
        }
        canvas.restore();
    }
}
