/*
 * A TextView that paints its own text with a separate Paint in place of the TextView drawing. This
 * lets it shift the text sideways for scrolling and keep a fixed baseline under zoom. init must
 * run before setZoom or onDraw, because both use mTextPaint. setZoom also resizes the underlying
 * TextView so that layout follows the zoom.
 */
package com.zenratra.keosklib.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZoomableTextView extends TextView {


    private float mZoom;
    private float mInitialTextSize;
    private Paint mTextPaint;
    private int mColorOfText;
    private int mInitialHeight;
    private int mTextOffset;

    public ZoomableTextView(Context context) {
        super(context);
    }

    public ZoomableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZoomableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoom = 1.0f;

        // android:layout_height is read as written and cut at the first non-digit, so "30dp" gives
        // 30. A value with no leading digits makes parseInt throw.
        int specified = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                "layout_height").replaceFirst("[^0-9].*", ""));
        mInitialHeight =  (int) (specified / getResources().getDisplayMetrics().density);


    }

    public void init() {

        if (mInitialTextSize == 0) {
            // The size is captured only once, as the pixel text size divided by density, so later
            // init calls keep the first size.
            mInitialTextSize = getTextSize() / getResources().getDisplayMetrics().density;
        }

        mTextPaint = new Paint();
        mTextPaint.setColor(mColorOfText);
        mTextPaint.setTextSize(mInitialTextSize * mZoom);
    }

    public void setColorOfText(int color) {
        mColorOfText = color;
    }

    public Paint getUnscaledTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setTextSize(mInitialTextSize);
        return textPaint;
    }

    public boolean setTextOffset(int offset) {
        if (mTextOffset == offset)
            return false;

        mTextOffset = offset;
        return true;
    }

    /**
     * Use unscaled values
     *
     * @param zoom factor applied to the unscaled text size
     */
    public void setZoom(float zoom) {
        mZoom = zoom;
        // setTextSize(float) takes sp, so the view's own layout size follows the zoom.
        setTextSize(mInitialTextSize*zoom);
        requestLayout();
        mTextPaint.setTextSize(mInitialTextSize * mZoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        canvas.translate(0, translateByDensity());
        canvas.translate(mTextOffset, 0);

        // The paint size and baseline are zoom times larger and this scale shrinks them back. For
        // example, size 12 at zoom 2 becomes 24 and draws 12 high, with the baseline at
        // mInitialHeight.
        canvas.scale(1 / mZoom, 1 / mZoom);
        canvas.drawText((String) getText(), 0, mInitialHeight * mZoom, mTextPaint);
        canvas.restore();
    }

    private int translateByDensity() {
        float density = getResources().getDisplayMetrics().density;
        //Low density
        if (density < 1.5)
            return -3;
        if (density < 2)
            return +2;

       return +5;
    }
}
