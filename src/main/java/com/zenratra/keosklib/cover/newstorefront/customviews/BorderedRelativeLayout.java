/*
 * Draws a thin grey rectangular border around a RelativeLayout, inset by a one-pixel padding so
 * the children sit inside the line.
 */
package com.zenratra.keosklib.cover.newstorefront.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BorderedRelativeLayout extends RelativeLayout {
    private Paint mBorderPaint;
    private final static float STROKE_WIDTH = 2f;
    private final static int PADDING = 1; //half of STROKE_WIDTH

    public BorderedRelativeLayout(Context context) {
        super(context);
        init();
    }

    public BorderedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BorderedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this call the border would never be painted.
        setWillNotDraw(false);

        // Runs after the super constructor, so any padding set in layout XML is replaced by this
        // one-pixel padding.
        this.setPadding(PADDING, PADDING, PADDING, PADDING);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.parseColor("#9e9e9e"));
        mBorderPaint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the rect edge, so a 2px stroke at 1px covers pixels 0 to 2; for
        // a 100px-wide view the rect spans 1 to 99 and the line ends exactly at the view's edges.
        canvas.drawRect(PADDING, PADDING, this.getWidth() - PADDING, this.getHeight() - PADDING, mBorderPaint);
    }
}
