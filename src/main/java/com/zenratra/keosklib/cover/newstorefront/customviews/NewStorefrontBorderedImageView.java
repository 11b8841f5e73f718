/*
 * Shows an image at the full measured width, with its height following the drawable's aspect
 * ratio, and draws a border over it inset by one pixel in either grey or transparent paint.
 * useTransparentBorder only picks the paint and does not call invalidate, so the change appears at
 * the next redraw.
 */
package com.zenratra.keosklib.cover.newstorefront.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NewStorefrontBorderedImageView extends AppCompatImageView {
    private Paint mBorderPaint;
    private Paint mTransparentPaint;
    private final static float STROKE_WIDTH = 2f; //in px
    /**
     * Half the stroke width, so the centred 2px stroke lands fully inside the view's bounds.
     */
    private final static int PADDING = 1; //half of STROKE_WIDTH
    private boolean mUseTransparentPaint;

    public NewStorefrontBorderedImageView(Context context) {
        super(context);
        init();
    }

    public NewStorefrontBorderedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void useTransparentBorder(boolean transparent) {
        mUseTransparentPaint = transparent;
    }

    private void init() {
        // Replaces any XML padding and keeps the image 1px clear of the edge, underneath the
        // border line.
        this.setPadding(PADDING, PADDING, PADDING, PADDING);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#9e9e9e"));
        mBorderPaint.setStrokeWidth(STROKE_WIDTH);

        mTransparentPaint = new Paint();
        mTransparentPaint.setAntiAlias(true);
        mTransparentPaint.setStyle(Paint.Style.STROKE);
        // This paint draws nothing visible, but the padding still leaves the 1px gap around the
        // image.
        mTransparentPaint.setColor(Color.TRANSPARENT);
        mTransparentPaint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the image so it sits on top of it.
        super.onDraw(canvas);
        if (mUseTransparentPaint) {
            canvas.drawRect(PADDING, PADDING, canvas.getWidth() - PADDING, canvas.getHeight() - PADDING, mTransparentPaint);
        } else {
            canvas.drawRect(PADDING, PADDING, canvas.getWidth() - PADDING, canvas.getHeight() - PADDING, mBorderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getDrawable() != null){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width comes from the spec's size and height from the drawable's aspect ratio: a
            // 300px width with a 200x300 drawable gives 300*300/200 = 450px, and integer division
            // truncates any fraction.
            int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
    }
}
