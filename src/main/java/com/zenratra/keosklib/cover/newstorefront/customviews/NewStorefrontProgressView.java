package com.zenratra.keosklib.cover.newstorefront.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenratra.keosklib.util.Util;

/**
 * Semi-transparent overlay with a white rect of {@code parentSize}dp in the middle and a disappearing
 * rect of {@code transparentSize}dp inside it.
 *
 * Use of this Class:
 * - set maxProgress to the total progress value
 * - set the current progress; the inner rect is cleared from the bottom up
 */
public class NewStorefrontProgressView extends View {

    /**
     * Dims the view and clears an inner square from the bottom up as progress rises.
     */
    private Paint mPaint;
    private Paint mTransparentPaint;
    private Paint mSemiTransparentPaint;
    private Paint mWhitePaint;
    private Bitmap mBitmap;
    private int mProgress;
    private int mMaxProgress;
    private float mStep;
    private Canvas mCanvas;

    /**
     * Sizes in dp, turned into px below; changed via useSmallRect.
     */
    private int parentSize = 120;
    private int transparentSize = 100;

    private int mParentRectSize;
    private int mTransparentRectWidth;
    private int mTransparentRectHeight;

    public NewStorefrontProgressView(Context context) {
        super(context);
        init();
    }

    public NewStorefrontProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStorefrontProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();

        // This paint is used to remove the center from the parent Rect
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode punches real transparency into the bitmap, so the content below shows
        // through.
        mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mSemiTransparentPaint = new Paint();
        mSemiTransparentPaint.setColor(Color.parseColor("#000000"));
        mSemiTransparentPaint.setAlpha(170);

        mWhitePaint = new Paint();
        mWhitePaint.setColor(Color.WHITE);

        mParentRectSize = Util.convertDpToPx(getContext(), parentSize);
        mTransparentRectWidth = Util.convertDpToPx(getContext(), transparentSize);
        mTransparentRectHeight = Util.convertDpToPx(getContext(), transparentSize);

        mProgress = 0;
    }


    /**
     * Creates the bitmap once the view size is known; it is only rebuilt when the size changes.
     */
    private void createBitmap(int width, int height) {
        // Rebuilt only when missing or resized, so cleared areas persist across draws and progress
        // accumulates.
        if(mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            // new dimensions => create a new bitmap/canvas
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawRect(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), mSemiTransparentPaint);
            // Centred white square; integer halves may shift it by a pixel on odd sizes.
            mCanvas.drawRect(mCanvas.getWidth() / 2 - mParentRectSize / 2, mCanvas.getHeight() / 2 - mParentRectSize / 2, mCanvas.getWidth() / 2 + mParentRectSize / 2, mCanvas.getHeight() / 2 + mParentRectSize / 2, mWhitePaint);
        }
    }

    /**
     * @param max - the larger this value, the slower the rect will disappear
     */
    public void setMaxProgress(int max) {
        mMaxProgress = max;
        // Pixels of inner height per progress unit, e.g. 100 dp at 3x density is 300 px, with max
        // 150 giving 2 px per unit. Must be called after useSmallRect, or the step uses the old
        // height; max 0 gives an infinite step.
        mStep = (float)mTransparentRectHeight / max;
    }

    /**
     * @param progress - must be between 0 and max
     */
    public void setProgress(int progress) {
        // Truncates to whole pixels; without a prior setMaxProgress the step is 0 and nothing
        // clears.
        mProgress = (int)(progress * mStep);

        invalidate();
    }

    public void useSmallRect(boolean use) {
        if(use) {
            parentSize = 70;
            transparentSize = 55;
        } else {
            parentSize = 150;
            transparentSize = 130;
        }

        // Affects only bitmaps built later; a bitmap that already exists keeps its old white
        // square.
        mParentRectSize = Util.convertDpToPx(getContext(), parentSize);
        mTransparentRectWidth = Util.convertDpToPx(getContext(), transparentSize);
        mTransparentRectHeight = Util.convertDpToPx(getContext(), transparentSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is built before the base call so it exists by the first draw.
        createBitmap(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(visibility == View.VISIBLE) {
            // Skipped before layout; onSizeChanged builds the bitmap then.
            if(getWidth() != 0 && getHeight() != 0) {
                createBitmap(getWidth(), getHeight());
            }
        } else {
            // reset the progress, so that later it starts with the full rect again
            mProgress = 0;
            // Callers must set max progress again after the view is shown.
            mStep = 0;
            mMaxProgress = 0;
            // drop the partly cleared bitmap so it is redrawn in full
            mBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {
            // Then draw the rect that corresponds to the progress (starting from the bottom) with the hole shape
            mCanvas.drawRect(mCanvas.getWidth() / 2 - mTransparentRectWidth / 2, mCanvas.getHeight() / 2 + (mTransparentRectHeight / 2 - mProgress), mCanvas.getWidth() / 2 + mTransparentRectWidth / 2, mCanvas.getHeight() / 2 + mTransparentRectHeight / 2, mTransparentPaint);
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);

        }
    }
}
