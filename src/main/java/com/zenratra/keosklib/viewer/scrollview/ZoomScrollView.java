package com.zenratra.keosklib.viewer.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magelements.PageView;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.util.ValueChangeRunnable;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentInterface;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentLinearLayout;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomSceneObject;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomToolAnimatedLayout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZoomScrollView extends ZoomContentFrameLayout {

    private static final String LOG_TAG = "ZoomScrollView";

    public enum ZoomParentType {
        GALLERY,
        MAGAZINE
    }
    /* Possible values for the initial zoom scale. */
    public static final byte SCALE_FIT_WIDTH = 0x02;
    public static final byte SCALE_FIT_WIDTH_STRICT = 0x06;
    public static final byte SCALE_FIT_HEIGHT = 0x08;
    public static final byte SCALE_DEFAULT = 0x01;
    public static final byte SCALE_FIT_HALF_WIDTH = 0x10;
    public static final byte SCALE_CENTER = 0x20;
    public enum ZoomRectCenter {
        WIDTH, HEIGHT
    }
    public interface ZoomScrollViewListener {
        /**
         * Fires when finger is lifted and any scrolling or zooming has completed.
         */
        void onSettle(String method);

        /**
         * Fires when we are not zoomed and a single tap occurs on the content.
         * @param view
         */
        void onSingleTapUp(ZoomScrollView view);
        /**
         * Fires when zoom tool mode gets opened.
         */
        void onZoomToolEntered();
        /**
         * Should open zoom tool mode and scroll to a initialScrollPosition according to {@code zoomToolSceneMove}.
         * @param zoomToolSceneMove
         */
        void openZoomTool(ZoomToolSceneMove zoomToolSceneMove);
        /**
         * Should be called if zoom tool gets closed by the user.
         */
        void onZoomToolClosed(boolean isTrackedEvent);
        /**
         * Should return true if the user is in zoom tool.
         * @return
         */
        boolean isInZoomTool();
        /**
         * Should pass the scene's zoomToolSceneDisplayText to the ZoomView.
         * @param zoomToolSceneDisplayText
         */
        void onZoomToolSceneChanged(String zoomToolSceneDisplayText);
        /**
         * Should get called when it is possible to turn a page for a magazine scroll view.
         */
        void scrollToNextPage();
        /**
         * Should get called when it is possible to turn a page for a magazine scroll view.
         */
        void scrollToPreviousPage();
        /**
         * Fires when the page on which most of the screen is displayed changed
         */
        void onDominantPageChanged(boolean isRightPageDominant);

        /**
         * Fires when one of the two pages is visible on the screen
         */
        void onVisiblePageChanged(boolean isRightPageVisible);
    }

 	public ArrayList<ZoomScrollViewListener> mListeners = new ArrayList<ZoomScrollViewListener>();

    private static final int ZOOM_TOOL_CLICK_PADDING = 5;

	/* Gesture detection support. */
	private GestureDetector mGestureDetector = null;
    private GestureListener mGestureListener = null;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private ScrollRunnable mScrollRunnable = null;
    private ZoomRunnable mZoomRunnable = null;
    private ValueChangeRunnable<Integer> mRescaleRunnable = null;
	/**
	 * Field to store the container view within this ZoomScrollView
	 * which can be scaled (the "content view" or "content parent").
	 */
	private ZoomContentLinearLayout mContentLayoutContainer = null;
    /**
     * Field to store the drawable content within this ZoomScrollView
     * which can be scaled (the "content")
     */
    private View mContentLayout = null;
    /** The index of the current scene within the list of available zoom scenes. */
    private int mCurrentZoomScene = 0;
    private ZoomToolAnimatedLayout mAnimatedLayout = null;
    private ZoomToolGestureListener mZoomToolGestureListener = null;
    private GestureDetector mZoomToolGestureDetector = null;
    private ImageButton mTurnWhileZoomedLeftButton;
    private ImageButton mTurnWhileZoomedRightButton;
    private int mActionBarHeight;
    private Point mMenuDragSize;
    private boolean mZoomToolIsClosing;
    private boolean mIsFirstPage;
    private boolean mIsLastPage;
    private List<ZoomSceneObject> mZoomScenesList;
    private boolean mConfigurationChanged;
    private float mMinScale = 0.2f;
    private final float mMaxScale = (AppConfig.getInstance().getAppSettings() != null &&
            AppConfig.getInstance().getAppSettings().getHighResolutionImages()) ? 18 : 8;
    private float mScrollX = 0;
    private float mScrollY = 0;
    private float mScale = 1;
    private float mScalePivotX = 0;
    private float mScalePivotY = 0;
    private float mPrevScale = 1;
    public boolean mScaling = false;

    private boolean mScaleBegin = false;
    private boolean mScaleEnd = true;

    private byte mInitialScale = SCALE_FIT_WIDTH;
    private boolean mInitialScaleUpdated = false;
    private GeometryTransformations mGeomTransforms = null;

    private boolean mLeftBoundaryReached = false;
    private boolean mTopBoundaryReached = false;
    private boolean mRightBoundaryReached = false;
    private boolean mBottomBoundaryReached = false;

    /** Detects if the touch event got handled by the the mContentLayout. */
    private boolean mTouchHandledByContentLayout = false;

    private boolean mInSeekable = false;

    private boolean mTouchIsScrollingOrZooming = false;
    private boolean mManualScrollStarted = false;
    private boolean mRunnableStarted = false;
    private boolean mShowRightPage = false;
    private boolean mShowLeftPage = false;
    private boolean mStartsWith2Pages = false;
    private ZoomParentType mZoomParentType = ZoomParentType.MAGAZINE;


    public static enum ZoomToolSceneMove {
        /** Move to next zoom scene */
        MOVE_NEXT,
        /** Move to previous zoom scene */
        MOVE_PREVIOUS,
        /** Use the last scene from the previous page. */
        USE_LAST_POSITION,
        /** Use the scene from the first position on the next page. */
        USE_FIRST_POSITION,
        /** Use the current position and do not change the zoom scene */
        USE_CURRENT_POSITION
    }

    public ZoomScrollView(Context context) {
		super(context);
		initialize();
	}

	public ZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

    /**
     * Returns the content view, moving an inflated child into the content container if needed.
     */
    public View getContentLayout(){
        // The content child inflated from XML sits at index 3, after the container and the two
        // turn buttons added in initialize(). It is moved into the container on first access.
        if (mContentLayout == null && getChildCount() > 3){
            mContentLayout = getChildAt(3);
            removeView(mContentLayout);
            mContentLayoutContainer.addView(mContentLayout);
        }
        return mContentLayout;
    }

    public void setZoomParentType(ZoomParentType zoomParent) {
        mZoomParentType = zoomParent;
    }

    public boolean isInPortrait() {
        return getWidth() <= getHeight();
    }

    public boolean isLeftPagePortrait(float xCoordinateTouched) {
        // calculate leftpage and rightpage based on touch position
        float distanceMovedLeftToTouch = Math.abs(mScrollX) + xCoordinateTouched;

        // We compensate the scale for high pages because when the scale tries to fit the height, the paddings are used inside
        // leading that the pages are smaller than getScaledWidth(), which is getWidth() * mScale / mMinScale
        return distanceMovedLeftToTouch + getScaleOnHightCompensation(true) - getScaledWidth() < 0;
    }

    public boolean isLeftPageLandscape(float xCoordinateTouched) {
        float distanceTouchedFirstPage = xCoordinateTouched;

        return distanceTouchedFirstPage < getScaledWidth() / 2;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.mIsLastPage = isLastPage;
    }

    public void setIsFirstPage(boolean isFirstPage) {
        this.mIsFirstPage = isFirstPage;
    }

    public void onConfigurationChangedOccured(boolean configurationChanged) {
        this.mConfigurationChanged = configurationChanged;
    }

    private void removeAnimationLayout()
    {
        if(mAnimatedLayout != null)
        {
            removeView(mAnimatedLayout);
            invalidate();
        }
    }

    private boolean isInZoomTool()
    {
        boolean isInZoomTool = false;
        for (ZoomScrollViewListener listener : mListeners) {
            if (listener.isInZoomTool())
            {
                isInZoomTool = true;
            }
        }
        return isInZoomTool;
    }

    public void closeZoomTool(final boolean isTrackedEvent, final boolean scrollToStartPositionOfNextPage) {
        mZoomToolIsClosing = true;
        removeAnimationLayout();
        for (ZoomScrollViewListener listener : mListeners) {
            listener.onZoomToolClosed(isTrackedEvent);
        }

        // restore the default touch listener if no listener is in zoom tool mode anymore
        if(!isInZoomTool()) {
            setOnTouchListener(new TouchListener());
        }
        // rescale after a short delay
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollToStartPositionOfNextPage) {
                    mScrollX = 0;
                }
                rescale(false);
                mZoomToolIsClosing = false;
            }
        }, 100);
    }

    public void openZoomTool(int actionBarHeight, ZoomToolSceneMove zoomToolSceneMove) {
        mActionBarHeight = actionBarHeight;
        setOnTouchListener(new ZoomToolOnTouchListener());
        zoomToNextZoomScene(zoomToolSceneMove);
    }

    /**
     * Replaces the content view inside the content container.
     */
    public void setContentLayout(View contentChild){
        if (mContentLayout != null) {
            mContentLayoutContainer.removeView(mContentLayout);
        }
        if(contentChild == null){
            mContentLayout = null;
            return;
        }
        mContentLayout = contentChild;
        mContentLayoutContainer.addView(mContentLayout);
        // a new content gets its own initial scale at the next layout
        mInitialScaleUpdated = false;
    }

    public byte getInitialScale() {
        return mInitialScale;
    }

    public void setInitialScale(byte initialScale) {
        this.mInitialScale = initialScale;
    }

    public void setShowRightPage(boolean showRightPage) {
        mShowRightPage = showRightPage;
        calculateAndApplyTransformations();
    }

    public void setShowLeftPage(boolean showLeftPage) {
        mShowLeftPage = showLeftPage;
        calculateAndApplyTransformations();
    }

    public void setZoomScenes(List<ZoomSceneObject> zoomScenesList)
    {
        mZoomScenesList = zoomScenesList;
    }

    public void setStartsWith2Pages(boolean startsWith2Pages) {
        mStartsWith2Pages = startsWith2Pages;
    }

    public float getZoomScale() {
        return mScale;
    }

    public boolean checkIsRightPage() {
        if(!isInPortrait()) {
            return false;
        }
        return !(isLeftPagePortrait(getWidth() / 2));
    }

    public void addListener(ZoomScrollViewListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(ZoomScrollViewListener listener) {
		mListeners.remove(listener);
	}

    public Rect getVisibleRectInContentCoordinates(){
        float[] padding = calculatePadding();
        int l = (int)((mScrollX + padding[0]) / mScale);
        int t = (int)((mScrollY + padding[1]) / mScale);
        int r = l + (int)(getMeasuredWidth() / mScale);
        int b = t + (int)(getMeasuredHeight() / mScale);

        return new Rect(l, t, r, b);
    }

    public Rect getVisibleRectInViewCoordinates(){
        float[] padding = calculatePadding();
        int t = (int)(mScrollX + padding[0]) * -1;
        int l = (int)(mScrollY + padding[1]) * -1;
        int r = t + getMeasuredWidth() + 50;
        int b = l + getMeasuredHeight() + 50;

        return new Rect(t, l, r, b);
    }

    public Rect getContentRectInViewCoordinates(){
        float[] smallerScrollDimensionPadding = calculatePadding();

        int t = (int)(mScrollX + smallerScrollDimensionPadding[0]);
        int l = (int)(mScrollY + smallerScrollDimensionPadding[1]);
        int r = (int)((mContentLayoutContainer.getMeasuredWidth() * mScale) - smallerScrollDimensionPadding[0] * 2) + t;
        int b = (int)((mContentLayoutContainer.getMeasuredHeight() * mScale) - smallerScrollDimensionPadding[1] * 2) + l;

        return new Rect(t, l, r, b);
    }

    public void rescale(boolean delayed){
        if(delayed){

            if(mRescaleRunnable != null){
                mRescaleRunnable.stop();
                mRescaleRunnable = null;
            }

            // Without a handler the view is detached, and the delayed rescale is dropped.
            if(getHandler() == null) return;
            post(mRescaleRunnable = new ValueChangeRunnable<>(getHandler(), new ValueChangeRunnable.ValueChangeCallback<Integer>() {
                @Override
                public boolean valuesChanged(Integer... vals) {
                    // A rescale happens once the width or the height differs from the
                    // captured sizes.
                    if(vals[0] != ZoomScrollView.this.getMeasuredWidth() || vals[1] != ZoomScrollView.this.getMeasuredHeight()){
                        rescale(false);
                        return true;
                    }
                    return false;
                }
            }, getMeasuredWidth(), getMeasuredHeight()));

            return;
        }

        mInitialScaleUpdated = false;
        calculateAndApplyTransformations();
        ZoomScrollView.this.requestLayout();
    }

    @Override
    public void requestDrawRegion() {
        super.requestDrawRegion();
        sendDrawRegion();
    }

    @Override
    public float getScale() {
        return mScale;
    }

    public int getContentTopPadding() {
        if(getContentLayout() != null && getContentLayout().getLayoutParams() != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getContentLayout().getLayoutParams();
            return lp.topMargin;
        }
        return 0;
    }

    public int getContentLeftPadding() {
        if(getContentLayout() != null && getContentLayout().getLayoutParams() != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getContentLayout().getLayoutParams();
            return lp.leftMargin;
        }
        return 0;
    }

    public float[] getPivotForRect(Rect contentRect, float scale, float scalePivotX, float scalePivotY, boolean doubleTap, ZoomRectCenter zoomRectCenter) {
        float pivotX;
        float pivotY;
        float scrollXOffsetToContent;
        float scrollYOffsetToContent;
        int paddingErrorWidth = 0;
        int paddingErrorHeight = 0;

        if(zoomRectCenter != null) {
            switch (zoomRectCenter) {
                case WIDTH:
                    // Compensate for padding
                    paddingErrorWidth = (int) Math.ceil(((contentRect.width() * (scale / mScale)) - getWidth()) / 2 / scale * mScale);
                    break;
                case HEIGHT:
                    // Compensate for padding
                    paddingErrorHeight = (int) Math.ceil(((contentRect.height() * (scale / mScale)) - getHeight()) / 2 / scale * mScale);
                    break;
            }
        }

        // We calculate the horizontal offset for the pivot so we have an absolute scroll coordinate on the whole Magazine
        if(isInPortrait()) {
            if(isLeftPagePortrait(scalePivotX)) {
                scrollXOffsetToContent = Math.abs(mScrollX) - (contentRect.left + paddingErrorWidth + getLeftPadding());
            } else {
                // a single first page has no page before it
                int pageOffset = mIsFirstPage && !mStartsWith2Pages ? 0 : (int) getScaledWidth();
                scrollXOffsetToContent = Math.abs(mScrollX) - (contentRect.left + paddingErrorWidth + pageOffset) + getScaleOnHightCompensation(true);
            }
        } else {
            if(isLeftPageLandscape(scalePivotX)) {
                scrollXOffsetToContent = Math.abs(mScrollX) - (contentRect.left + paddingErrorWidth + getLeftPadding());
            } else {
                scrollXOffsetToContent = Math.abs(mScrollX) - (contentRect.left + paddingErrorWidth + (getScaledWidth() / 2)) + getScaleOnHightCompensation(true);
            }
        }
        // Turns the pixel offset of the rect from the current scroll into a pivot for the zoom
        // from mScale to the new scale. The divisor is zero when the new scale equals mScale,
        // which is why callers skip this method when the scale still fits.
        pivotX = (scrollXOffsetToContent / (mContentLayoutContainer.getMeasuredWidth() * (mScale - scale))) * (mContentLayoutContainer.getMeasuredWidth() * scale);
        scrollYOffsetToContent = Math.abs(mScrollY) - (contentRect.top + (mContentLayout.getTop() * mScale) + paddingErrorHeight);
        pivotY = (scrollYOffsetToContent / (mContentLayoutContainer.getMeasuredHeight() * (mScale - scale))) * (mContentLayoutContainer.getMeasuredHeight() * scale);

        return new float[] {
                // TODO: Find out why we need absolute value for mScrollX
                (mScrollX > 0 ? Math.abs(pivotX) : pivotX),
                pivotY
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mContentLayoutContainer == null) {
            initialize();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        calculateAndApplyTransformations();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // content container just passes through the max available width so that this image can scale
        mContentLayoutContainer.measure(0, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // the real logic to take this event or not is in the onTouch()
        return true;
    }

	private void initialize() {

        setWillNotDraw(true);

		mListeners = new ArrayList<>();

        mContentLayoutContainer = new ZoomContentLinearLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mContentLayoutContainer.setLayoutParams(containerParams);
        mContentLayoutContainer.setBackgroundColor(Color.TRANSPARENT);
        addView(mContentLayoutContainer);
        mTurnWhileZoomedLeftButton = new ImageButton(getContext());
        mTurnWhileZoomedRightButton = new ImageButton(getContext());
        FrameLayout.LayoutParams leftLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftLayoutParams.leftMargin = Util.convertDpToPx(getContext(), 10);
        FrameLayout.LayoutParams rightLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rightLayoutParams.rightMargin = Util.convertDpToPx(getContext(), 10);
        mTurnWhileZoomedLeftButton.setLayoutParams(leftLayoutParams);
        mTurnWhileZoomedRightButton.setLayoutParams(rightLayoutParams);
        mTurnWhileZoomedLeftButton.setVisibility(INVISIBLE);
        mTurnWhileZoomedRightButton.setVisibility(INVISIBLE);
        mTurnWhileZoomedLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(INVISIBLE);
                for (ZoomScrollViewListener listener : mListeners) {
                    listener.scrollToPreviousPage();
                }
            }
        });
        mTurnWhileZoomedRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(INVISIBLE);
                for (ZoomScrollViewListener listener : mListeners) {
                    listener.scrollToNextPage();
                }
            }
        });
        mTurnWhileZoomedLeftButton.setBackgroundResource(R.drawable.page_turn_left_arrow);
        mTurnWhileZoomedRightButton.setBackgroundResource(R.drawable.page_turn_right_arrow);
        addView(mTurnWhileZoomedLeftButton);
        addView(mTurnWhileZoomedRightButton);

        mGeomTransforms = new GeometryTransformations();

        // Set the default touch listener for the opened magazine or gallery
        setOnTouchListener(new TouchListener());
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mZoomToolGestureListener = new ZoomToolGestureListener();
        mZoomToolGestureDetector = new GestureDetector(getContext(), mZoomToolGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mZoomToolGestureDetector.setIsLongpressEnabled(false);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new SimpleScaleGestureListener());
	}

    /**
     * Calculates the initial scale and scrolls the content view to the proper
     * position.
     */
    private void calculateInitialScale() {
        // Runs once per rescale, and again whenever a one-shot show-left or show-right page
        // request is pending.
        if(!mInitialScaleUpdated || mShowRightPage || mShowLeftPage) {

            Log.d(LOG_TAG, String.format(Locale.US, "Old scale: %.1f - parent size: (%d, %d)", mScale, getMeasuredWidth(), getMeasuredHeight()));
            // Before the first measure there is nothing to fit to. mInitialScaleUpdated stays
            // false so a later layout pass tries again.
            if(getMeasuredWidth() == 0 || getMeasuredHeight() == 0) return;

            if(!mInitialScaleUpdated) {
                mInitialScaleUpdated = true;

                // calculate the initial scale : one of two possibilities
                // 1. if the width of the container view is larger than the width of the image,
                // the scale is set so that the height of the image is equal to the height of
                // the container, and the padding left and right of the image are positive
                // 2. if the width of the container is smaller than the width of the image,
                // scale so that the width fills the container, and check that the height
                // of the scaled image is smaller than the height of the container. If not,
                // scale so that the height fills the container.
                if(getContentLayout() != null) {
                    // The flags are bit masks, checked in priority order: fit width, then half
                    // width, then height. SCALE_FIT_WIDTH_STRICT (0x06) contains the
                    // SCALE_FIT_WIDTH bit, so it also enters this branch.
                    if((mInitialScale & SCALE_FIT_WIDTH) == SCALE_FIT_WIDTH) {
                        if(getContentLayout().getMeasuredWidth() != 0) {
                            mScale = (float) getMeasuredWidth() / getContentLayout().getMeasuredWidth();
                            // Without the strict flag, the width-fitted scale drops to fit the
                            // height when the scaled content would be taller than the view.
                            // Example: view 1000x800, content 500x600 gives 2.0 for width, 1200 >
                            // 800, so the scale becomes 800/600 = 1.33.
                            if((mInitialScale & SCALE_FIT_WIDTH_STRICT) != SCALE_FIT_WIDTH_STRICT && mScale * getContentLayout().getMeasuredHeight() > getMeasuredHeight()) {
                                mScale = (float) getMeasuredHeight() / getContentLayout().getMeasuredHeight();
                            }
                            // The fitted scale becomes the floor for pinch zoom and the "not
                            // zoomed" reference used by the page-turn logic.
                            mMinScale = mScale;
                        }
                    } else if((mInitialScale & SCALE_FIT_HALF_WIDTH) == SCALE_FIT_HALF_WIDTH) {
                        if(getContentLayout().getMeasuredWidth() != 0) {
                            // Fits half of the content width to the view, so one page of a
                            // two-page spread fills the width.
                            mScale = ((float) getMeasuredWidth() / (float) (getContentLayout().getMeasuredWidth() / 2d));
                            if(mScale * getContentLayout().getMeasuredHeight() > getMeasuredHeight()) {
                                mScale = (float) getMeasuredHeight() / getContentLayout().getMeasuredHeight();
                            }
                            mMinScale = mScale;
                        }
                    } else if((mInitialScale & SCALE_FIT_HEIGHT) == SCALE_FIT_HEIGHT) {
                        if(getContentLayout().getMeasuredHeight() != 0) {
                            mScale = (float) getMeasuredHeight() / getContentLayout().getMeasuredHeight();
                            mMinScale = mScale;
                        }
                    }
                    // Centering is done with margins in unscaled content units, which is why the
                    // padding is divided by mScale. Negative padding, where the content overflows,
                    // is clamped to zero.
                    if((mInitialScale & SCALE_CENTER) == SCALE_CENTER) {
                        float paddingX = (getMeasuredWidth() - (getContentLayout().getMeasuredWidth() * mScale)) / 2f;
                        if(paddingX < 0) {
                            paddingX = 0;
                        }

                        float paddingY = (getMeasuredHeight() - (getContentLayout().getMeasuredHeight() * mScale)) / 2f;
                        if(paddingY < 0) {
                            paddingY = 0;
                        }

                        MarginLayoutParams lp = (MarginLayoutParams) getContentLayout().getLayoutParams();
                        lp.leftMargin = (int) (paddingX / mScale);
                        lp.topMargin = (int) (paddingY / mScale);
                        lp.rightMargin = lp.leftMargin;
                        lp.bottomMargin = lp.topMargin;
                        // the container takes the new margins only when it is laid out again
                        mContentLayoutContainer.requestLayout();
                    }
                }
            }
            Log.d(LOG_TAG, String.format(Locale.US, "New scale: %.1f - parent size: (%d, %d)", mScale, getMeasuredWidth(), getMeasuredHeight()));

            // The show-page flags are consumed here. Showing the right page scrolls by half the
            // scaled container width.
            if(mShowRightPage) {
                mShowRightPage = false;
                updateScroll((mContentLayoutContainer.getMeasuredWidth() * mScale) / 2f, 0);
                for (ZoomScrollViewListener listener : mListeners) {
                    listener.onVisiblePageChanged(true);
                }
            } else if(mShowLeftPage) {
                mShowLeftPage = false;
                updateScroll(mScrollX, 0);
                // no finger's drag: the next tap goes to the content
                mTouchIsScrollingOrZooming = false;
                for (ZoomScrollViewListener listener : mListeners) {
                    listener.onVisiblePageChanged(false);
                }
            }
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onSettle("first onSettle");
            }

            sendScaleChanged();
            calculateAndApplyTransformations();
            sendDrawRegion();
        }
    }

    /**
     * Returns the half-difference between the scaled container and the scaled content on each
     * axis, never negative. The result is [0,0] when there is no content view.
     */
    private float[] calculatePadding(){
        if(getContentLayout() != null) {
            float[] ret = new float[2];

            ret[0] = ((mContentLayoutContainer.getMeasuredWidth() * mScale) - (getContentLayout().getMeasuredWidth() * mScale)) / 2f;
            if(ret[0] < 0) {
                ret[0] = 0;
            }

            ret[1] = ((mContentLayoutContainer.getMeasuredHeight() * mScale) - (getContentLayout().getMeasuredHeight() * mScale)) / 2f;
            if(ret[1] < 0) {
                ret[1] = 0;
            }

            return ret;
        }else{
            return new float[] {0, 0};
        }
    }

    /**
     * Calculates the required translate in the case that scaling has occurred
     */
    private void calculateScaleTranslate() {
        // This runs during a scale and once more on the first pass after it ends. mScaleEnd clears
        // both flags, so a later layout pass does not shift the scroll again.
        if(mScaling || mScaleEnd) {
            if(mScaleEnd) {
                mScaleEnd = false;
                mScaling = false;
            }
            // On the first pass of a gesture the previous scale is set to the current one, so the
            // pivot fraction comes out of the scale the gesture started from.
            if(mScaleBegin) {
                mScaleBegin = false;
                mPrevScale = mScale;
            }

            // The pivot is held in screen space. Dividing by the previous scale and then by the
            // container size gives a fraction of the content. Scrolling by
            // size*(prev-new)*fraction keeps that content point under the pivot. Example: width
            // 1000, prev 1, new 2, fraction 0.3 gives a scroll of -300.
            float deltaX = mScalePivotX - mScrollX;
            float deltaY = mScalePivotY - mScrollY;
            float pivotX = deltaX / mPrevScale;
            float pivotY = deltaY / mPrevScale;
            float scrollOffsetX = 0;
            float scrollOffsetY = 0;

            if(pivotX != 0) {
                pivotX = pivotX / mContentLayoutContainer.getMeasuredWidth();
            }
            if(pivotY != 0) {
                pivotY = pivotY / mContentLayoutContainer.getMeasuredHeight();
            }
            if(pivotX != 0) {
                scrollOffsetX = mContentLayoutContainer.getMeasuredWidth() * (mPrevScale - mScale) * pivotX;
            }
            if(pivotY != 0) {
                scrollOffsetY = mContentLayoutContainer.getMeasuredHeight() * (mPrevScale - mScale) * pivotY;
            }

            mScrollX += scrollOffsetX;
            mScrollY += scrollOffsetY;
            mPrevScale = mScale;
        }
    }

    /**
     * Calculates the scroll boundaries of the current viewport and adjusts
     * accordingly
     */
    private void calculateBoundaries() {
        // The flags are rebuilt on every pass. updateScroll reads them from the previous pass to
        // decide whether a drag moves the content or is passed on.
        mLeftBoundaryReached = false;
        mTopBoundaryReached = false;
        mRightBoundaryReached = false;
        mBottomBoundaryReached = false;

        // Getting values for if "smaller scroll direction" should be centered, horizontal first
        if (mContentLayoutContainer.getMeasuredWidth() * mScale <= getMeasuredWidth()) {
            if(mScrollX <= 0) {
                mLeftBoundaryReached = true;
                mScrollX = 0;
            }

            if(mScrollX + (mContentLayoutContainer.getMeasuredWidth() * mScale) >= getMeasuredWidth()) {
                mRightBoundaryReached = true;
                mScrollX = getMeasuredWidth() - (mContentLayoutContainer.getMeasuredWidth() * mScale);
            }
        } else if (mContentLayoutContainer.getMeasuredWidth() * mScale > getMeasuredWidth()) {
            // If the image width, scaled, is larger than the view width, check that
            // the minimum dimension of the image is being used and adjust if necessary
            if(mScrollX >= 0) {
                mLeftBoundaryReached = true;
                mScrollX = 0;
            }
            else if((mScrollX + (mContentLayoutContainer.getMeasuredWidth() * mScale)) <= getMeasuredWidth()) {
                mRightBoundaryReached = true;
                mScrollX = getMeasuredWidth() - (mContentLayoutContainer.getMeasuredWidth() * mScale);
            }
        }

        // Same clamping for the vertical axis.
        if (mContentLayoutContainer.getMeasuredHeight() * mScale <= getMeasuredHeight()) {
            if(mScrollY <= 0){
                mTopBoundaryReached = true;
                mScrollY = 0;
            }

            if(mScrollY + (mContentLayoutContainer.getMeasuredHeight() * mScale)  >= getMeasuredHeight()) {
                mBottomBoundaryReached = true;
                mScrollY = getMeasuredHeight() - (mContentLayoutContainer.getMeasuredHeight() * mScale);
            }
        }
        else if (mContentLayoutContainer.getMeasuredHeight() * mScale > getMeasuredHeight()) {
            if(mScrollY >= 0){
                mTopBoundaryReached  = true;
                mScrollY = 0;
            }
            else if((mScrollY + (mContentLayoutContainer.getMeasuredHeight() * mScale)) <= getMeasuredHeight()) {
                mBottomBoundaryReached = true;
                mScrollY = getMeasuredHeight() - (mContentLayoutContainer.getMeasuredHeight() * mScale);
            }
        }
    }

    /**
     * Does the calculations required for the transforms (initial scale, scale translate
     * and boundary clamping) and stores the result in the geometry transformations.
     */
    private void calculateGeometryTransformations() {
        // The order matters. The initial scale must exist before the scale translate uses it, and
        // the boundary clamping must come last so the final translation stays in range.
        calculateInitialScale();
        calculateScaleTranslate();
        calculateBoundaries();

        mGeomTransforms.setScale(mScale);
        mGeomTransforms.setTranslateX(mScrollX);
        mGeomTransforms.setTranslateY(mScrollY);
    }

    private void calculateAndApplyTransformations() {
        // hide the turn left/right buttons if no horizontal boundary is reached or if we are not zoomed
        if ((!mLeftBoundaryReached && !mRightBoundaryReached) || mScale == mMinScale)  {
            mTurnWhileZoomedLeftButton.setVisibility(INVISIBLE);
            mTurnWhileZoomedRightButton.setVisibility(INVISIBLE);
        }
        calculateGeometryTransformations();

        mContentLayoutContainer.setX(mGeomTransforms.getTranslateX());
        mContentLayoutContainer.setY(mGeomTransforms.getTranslateY());
        // A pivot of zero makes setX/setY and the scale combine as plain translate-then-scale from
        // the top-left corner, which the scroll math assumes.
        mContentLayoutContainer.setPivotX(0);
        mContentLayoutContainer.setPivotY(0);
        mContentLayoutContainer.setScaleX(mGeomTransforms.getScale());
        mContentLayoutContainer.setScaleY(mGeomTransforms.getScale());
    }

	private void scroll(float distanceX, float distanceY){
		mGestureListener.onScroll(null, null, distanceX, distanceY);
	}

    public void scrollToRightPage(boolean scrollToRight) {
        if(scrollToRight) {
            updateScroll(getMeasuredWidth(), 0);
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onVisiblePageChanged(true);
            }
        } else {
            updateScroll(-getMeasuredWidth(), 0);
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onVisiblePageChanged(false);
            }
        }
        // a jump is no finger's drag: the next tap goes to the content
        mTouchIsScrollingOrZooming = false;
        // the content moves at the next layout, also in a spread that is laid out already
        requestLayout();
    }

    /**
     * The delta is subtracted, matching the sign of GestureDetector distances. A drag is taken as
     * a scroll only when it moves away from a reached boundary, or when no boundary is reached.
     * Otherwise, at minimum scale the parent may intercept for a page swipe; when zoomed, the turn
     * buttons appear.
     */
    public void updateScroll(float deltaX, float deltaY) {
        float scrollX = mScrollX - deltaX;
        float scrollY = mScrollY - deltaY;
        /**
         * Scrolling behavior
         * If we are zoomed in so we could scroll, we will scroll and not trigger any events
         * outside of this ZoomScrollView
         */
        // if we are not as big as Scrollview width on width direction, we should center us
        if (mContentLayoutContainer.getMeasuredWidth() * mScale <= getMeasuredWidth()) {
            if((mLeftBoundaryReached && scrollX > mScrollX && !mRightBoundaryReached)
                    || (mRightBoundaryReached && scrollX < mScrollX && !mLeftBoundaryReached)) {
                mScrollX = scrollX;
                mScalePivotX -= deltaX;
                mTouchIsScrollingOrZooming = true;
            } else {
                if(mScale == mMinScale) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    showTurnWhileZoomButtons();
                }
            }
        }
        else {
            // scroll the page if we are not at the boundary of the magazine
            // else make swiping possible otherwise
            if((mLeftBoundaryReached && scrollX < mScrollX)
                    || (mRightBoundaryReached && scrollX > mScrollX)
                    || (!mLeftBoundaryReached && !mRightBoundaryReached)) {
                mScrollX = scrollX;
                mScalePivotX -= deltaX;
                mTouchIsScrollingOrZooming = true;
            } else {
                if (mScale == mMinScale) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    showTurnWhileZoomButtons();
                }
            }
        }
        if (mContentLayoutContainer.getMeasuredHeight() * mScale <= getMeasuredHeight()) {
            if ((mTopBoundaryReached && scrollY > mScrollY && !mBottomBoundaryReached)
                    || (mBottomBoundaryReached && scrollY < mScrollY && !mTopBoundaryReached)) {
                mScrollY = scrollY;
                mScalePivotY -= deltaY;
                mTouchIsScrollingOrZooming = true;
            }
        }
        else {
            // scroll the page if we are not at the boundary of the magazine
            // else make swiping possible otherwise
            if ((mTopBoundaryReached && scrollY < mScrollY)
                    || (mBottomBoundaryReached && scrollY > mScrollY)
                    || (!mTopBoundaryReached && !mBottomBoundaryReached)) {
                mScrollY = scrollY;
                mScalePivotY -= deltaY;
                mTouchIsScrollingOrZooming = true;
            }
        }
    }

    private void showTurnWhileZoomButtons() {
        // Only the button on the side of the reached boundary is shown. It stays hidden on the
        // first or last page, in zoom tool mode, and in galleries.
        if(mLeftBoundaryReached || mRightBoundaryReached) {
            // show a left/right button so the user can swipe to the previous/next page
            if(mLeftBoundaryReached) {
                mTurnWhileZoomedRightButton.setVisibility(INVISIBLE);
                if(!mIsFirstPage && !isInZoomTool() && mZoomParentType != ZoomParentType.GALLERY) {
                    mTurnWhileZoomedLeftButton.setVisibility(VISIBLE);
                }
            } else {
                mTurnWhileZoomedLeftButton.setVisibility(INVISIBLE);
                if(!mIsLastPage && !isInZoomTool() && mZoomParentType != ZoomParentType.GALLERY) {
                    mTurnWhileZoomedRightButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    private boolean handleSingleTapOrGestureEnd(MotionEvent event) {
        mTouchHandledByContentLayout = false;

        if(event != null) {
            // handle this like it is a gesture on the contentLayoutContainer if we are not yet scrolling
            MotionEvent newEvent = copyMotionEventForContent(event);
            // Content gets a synthetic down/up pair only when no scroll, zoom or animation is
            // active. The up event lets click listeners on the content fire.
            if (!mTouchIsScrollingOrZooming && !mRunnableStarted) {
                // dispatch the touch event even if we do not handle it because the content will
                // calculate if the touch gets handeled
                mTouchHandledByContentLayout = mContentLayoutContainer.dispatchTouchEvent(newEvent);
                newEvent.setAction(MotionEvent.ACTION_UP);
                // also send the ACTION_UP, so multiple event handlers can handle this event
                // by setting a setOnClickListener() on the content
                mContentLayoutContainer.dispatchTouchEvent(newEvent);
            }
        }

        // but we only want to fire an onSingleTapUp() event if there is no handling of the event by any other element
        if(!mTouchHandledByContentLayout && !mTouchIsScrollingOrZooming && !mRunnableStarted && !mManualScrollStarted) {
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onSingleTapUp(this);
            }
        }

        // we fire onSettle() to the listeners if we were scrolling
        if (mTouchIsScrollingOrZooming && !mRunnableStarted) {
            mTouchIsScrollingOrZooming = false;
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onSettle("onTouch ACTION_UP");
            }
            sendDrawRegion();
        }

        return mTouchHandledByContentLayout;
    }

   private class TouchListener implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // If a listener has entered zoom tool mode, the touch listener is swapped and the
            // current event is forwarded, so no event is lost during the switch.
            if (isInZoomTool()) {
                requestDisallowInterceptTouchEvent(true);
                OnTouchListener zoomToolOnTouchListener = new ZoomToolOnTouchListener();
                setOnTouchListener(zoomToolOnTouchListener);
                zoomToolOnTouchListener.onTouch(v, event);
                return true;
            }
            mGestureDetector.onTouchEvent(event);

            // The scale detector only sees multi-touch events, so single-finger drags cannot start
            // a scale.
            if(event.getPointerCount() >= 2){
                mScaleGestureDetector.onTouchEvent(event);
            }

            MotionEvent newEvent = copyMotionEventForContent(event);
            mTouchHandledByContentLayout = false;

            View selectedView = getChildAtCoordinates(mContentLayoutContainer, (int)newEvent.getX(), (int)newEvent.getY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    if(mScrollRunnable != null){
                        mScrollRunnable.stop();
                    }

                    // A touch on a ProgressBar is handed to the content first, because the gesture
                    // may still become a seek or a scroll.
                    if (!mTouchIsScrollingOrZooming && selectedView != null && selectedView instanceof ProgressBar) {
                        // pass the touch event to the content view if we are not scrolling, because on the first
                        // touch event we do not know if the user really want to scroll or seek (see below).
                        //But prevent the following move events to call for example the parent, because if the user wants to scroll,
                        // we shouldn't give up the ownership of the following move events
                        mInSeekable = true;
                        mContentLayoutContainer.requestDisallowInterceptTouchEvent(true);
                        mTouchHandledByContentLayout = mContentLayoutContainer.dispatchTouchEvent(newEvent);
                    }

                    // Avoid swiping the MagazineViewPager if we have a ParentScrollView behind this ZoomScrollView
                    requestDisallowInterceptTouchEvent(true);
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    if (!mTouchIsScrollingOrZooming && selectedView != null && mInSeekable) {
                        // now we know more about the user intend: he wants to scroll and need continuous event handling
                        // by the touched view, thus we prevent the continuous event handling by overlayed views like a ViewPager
                        mContentLayoutContainer.requestDisallowInterceptTouchEvent(true);
                        mTouchHandledByContentLayout = mContentLayoutContainer.dispatchTouchEvent(newEvent);
                    }
                }
                break;

                case MotionEvent.ACTION_UP: {
                    if(selectedView != null && mInSeekable) {
                        // dispatch the touch event even if we do not handle it because the content will
                        // calculate if the touch gets handeled
                        mContentLayoutContainer.requestDisallowInterceptTouchEvent(true);
                        mTouchHandledByContentLayout = mContentLayoutContainer.dispatchTouchEvent(newEvent);
                    }
                    mInSeekable = false;

                    // in scroll()/fling() we do not fire onSettle(), so we do it here
                    if (mManualScrollStarted) {
                        handleSingleTapOrGestureEnd(event);
                        mManualScrollStarted = false;
                    }

                    // reset the disallow intercept, because we do not want to scroll/swipe any more
                    requestDisallowInterceptTouchEvent(false);
                    mContentLayoutContainer.requestDisallowInterceptTouchEvent(false);
                    mTouchHandledByContentLayout = false;
                }
                break;
            }
            Log.i(LOG_TAG, String.format(Locale.US, "onTouch: (%.1f, %.1f), %d, %b", event.getX(), event.getY(), event.getAction(), mTouchHandledByContentLayout));
            calculateAndApplyTransformations();
            return true;
        }
    }

    /**
     * Coordinates are taken relative to each nested group. The search goes from the last child to
     * the first, so the topmost view wins. Only leaf views are returned.
     */
    private View getChildAtCoordinates(ViewGroup viewGroup, int x, int y) {
        final int childCount = viewGroup.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup) {
                final Rect rect = new Rect();
                child.getHitRect(rect);
                View v = getChildAtCoordinates((ViewGroup)child, x - rect.left, y - rect.top);
                if(v != null){
                    return v;
                }
            } else {
                Rect rect = new Rect();
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    return child;
                }
            }

        }

        return null;
    }

   private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final float mDoubleTapScale = mMaxScale;
        private float mOrigScale = mMinScale;

       @Override
       public boolean onDoubleTap(MotionEvent e) {
           // double taps are handled in onDoubleTapEvent()
           return false;
       }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(!mTouchHandledByContentLayout && !mInSeekable) {
                mManualScrollStarted = true;
                // Sets the left edge of the right half of the spread on screen. The dominant page
                // changes at the view's midpoint. A single page counts as visible only once the
                // edge passes 1/8 or 7/8 of the width, which gives hysteresis between the states.
                float rightPageStart = mScrollX + ((mContentLayoutContainer.getMeasuredWidth() * mScale)/2);
                if (rightPageStart < getMeasuredWidth()/2) {
                    if (!(mRightPageDominant)) {
                        mRightPageDominant = true;
                        mLeftPageDominant = false;
                        dominantPageChanged();
                    }
                } else if (!(mLeftPageDominant)) {
                    mRightPageDominant = false;
                    mLeftPageDominant = true;
                    dominantPageChanged();
                }
                if (rightPageStart < getMeasuredWidth()/8.0) {
                    if (!(mRightPageOnlyVisible)) {
                        mRightPageOnlyVisible = true;
                        mLeftPageOnlyVisible = false;
                        visiblePageChanged();
                    }
                } else if (rightPageStart > getMeasuredWidth() * 0.875) {
                    if (!(mLeftPageOnlyVisible)) {
                        mRightPageOnlyVisible = false;
                        mLeftPageOnlyVisible = true;
                        visiblePageChanged();
                    }
                }

                updateScroll(distanceX, distanceY);
            }

            calculateAndApplyTransformations();
            return true;
        }

         @Override
         public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
             vX = vX / 1;
             vY = vY / 1;

             // Fling events can lack a down event, and then there is nothing to start from.
             if(e1 == null || e2 == null) return false;

             Log.i(LOG_TAG, String.format(Locale.US, "onFling velocity (%.1f, %.1f), (%.1f, %.1f), %.1f, %.1f", e1.getX(), e1.getY(), e2.getX(), e2.getY(), vX, vY));

             if(mScrollRunnable != null){
                 mScrollRunnable.stop();
             }

             // The bounds are open, so the scroller does not stop the fling. calculateBoundaries
             // clamps the position on every frame instead.
             mScrollRunnable = new ScrollRunnable((int)e2.getX(), (int)e2.getY(), (int)vX, (int)vY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
             post(mScrollRunnable);
             mRunnableStarted = true;
             mTouchIsScrollingOrZooming = true;

             return true;
         }

       @Override
       public boolean onSingleTapConfirmed(MotionEvent e) {

           // check which view was touched
           MotionEvent newEvent = copyMotionEventForContent(e);
           View selectedView = getChildAtCoordinates(mContentLayoutContainer, (int)newEvent.getX(), (int)newEvent.getY());
           View selectedButton;

           selectedButton = getChildAtCoordinates(ZoomScrollView.this, (int)e.getX(), (int)e.getY());
           if(selectedButton != null && (selectedButton instanceof ImageButton) && (selectedButton.getVisibility() == VISIBLE)) {
               mTouchHandledByContentLayout = selectedButton.performClick();
           } else if(selectedView instanceof ProgressBar) {
               // do not fire any event listener like manualNextPage() or manualPreviousPage(), because a long press was performed on a seekbar
           } else {
               mTouchHandledByContentLayout = false;
               // a press past the double-tap timeout is confirmed with its up: the content gets a down first
               MotionEvent down = MotionEvent.obtain(e);
               down.setAction(MotionEvent.ACTION_DOWN);
               handleSingleTapOrGestureEnd(down);
           }
           return mTouchHandledByContentLayout;
       }

       @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
         // A double tap toggles between the fit scale and the maximum. Any scale more than 0.1
         // away from the fit zooms back out.
         mOrigScale = mMinScale;
           int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mZoomRunnable != null) {
                        mZoomRunnable.stop();
                    }

                    mScalePivotX = e.getX();
                    mScalePivotY = e.getY();
                    mScaleBegin = true;
                    mScaling = true;
                    calculateAndApplyTransformations();
                    Log.i(LOG_TAG, "onDoubleTap ACTION_DOWN");
                break;

                case MotionEvent.ACTION_UP:
                	MotionEvent newEvent = copyMotionEventForContent(e);
                    Log.i(LOG_TAG, String.format(Locale.US, "onDoubleTap (%.1f, %.1f), %.1f", mScalePivotX, mScalePivotY, mScale));

                    // check if we should enter ZoomToolMode
                    if (checkIfZoomToolClicked(e.getX(), e.getY())) {
                        // The zoom tool is opened on a later loop pass, so the gesture finishes
                        // before listeners swap modes.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (ZoomScrollViewListener listener : mListeners) {
                                    listener.openZoomTool(ZoomToolSceneMove.USE_CURRENT_POSITION);
                                }
                            }
                        });
                        return true;
                    }

                    // Calc a new Scale and check if there is a zoom rect in the content
                    float newScale;
                    newScale = (mScale <= mOrigScale - 0.1f || mScale >= mOrigScale + 0.1f) ? mOrigScale : mDoubleTapScale;

                    Rect contentRect = null;
                    View selectedView = getChildAtCoordinates(mContentLayoutContainer, (int)newEvent.getX(), (int)newEvent.getY());
                    // Check if there is a contentRect that we can focus on
                    if(selectedView != null) {
                        try {
                            int[] coords = getXYScaledCoords((int)e.getX(), (int)e.getY());
                            // Smart zoom only applies when the tapped view's parent is a PageView.
                            // Any other parent throws, and the double tap falls back to a plain
                            // zoom.
                            PageView contentLayout = (PageView)selectedView.getParent();
                            contentRect = contentLayout.getSmartZoomRect(coords[0], coords[1]);
                        }catch(Exception ex){
                            Log.d(LOG_TAG, ex.toString());
                        }
                    }

                    if(contentRect != null && newScale == mDoubleTapScale){

                        newScale = getScaleForRectWidth(contentRect);
                        // The target is kept just above the fit scale, so the tap still counts as
                        // zoomed in.
                        if (newScale < mOrigScale) {
                            newScale = mOrigScale + 0.1f;
                        }
                        float[] pivot = getPivotForRect(contentRect, newScale, e.getX(), e.getY(), true, ZoomRectCenter.WIDTH);
                        mScalePivotX = pivot[0];
                    }

                    mRunnableStarted = true;
                    mZoomRunnable = new ZoomRunnable(mScale, newScale);
                    post(mZoomRunnable);

                break;
            }

            return true;
        }

        private boolean mRightPageDominant = false;

        private boolean mLeftPageDominant = false;

        private boolean mRightPageOnlyVisible = false;

        private boolean mLeftPageOnlyVisible = false;

        private void dominantPageChanged() {
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onDominantPageChanged(mRightPageDominant);
            }
        }

        private void visiblePageChanged() {
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onVisiblePageChanged(mRightPageOnlyVisible);
            }
        }
    }

    private class ZoomToolOnTouchListener implements OnTouchListener {
        private float mLastX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            if (!isInZoomTool()) {
                OnTouchListener touchListener = new TouchListener();
                setOnTouchListener(touchListener);
                touchListener.onTouch(v, event);
                return true;
            }

            // do not handle any touch events while closing, after a configuration change
            // or while an animation is running
            if(mZoomToolIsClosing || mConfigurationChanged || mRunnableStarted) {
                return true;
            }

            mZoomToolGestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLastX = event.getX();
                }
                break;

                case MotionEvent.ACTION_UP: {
                    // A horizontal move of more than 10 px between down and up counts as a swipe.
                    // A move to the left goes to the next scene.
                    if(Math.abs(mLastX - event.getX()) > 10) {
                        if(mLastX > event.getX()) {
                            // swipe to left
                            zoomToNextZoomScene(ZoomToolSceneMove.MOVE_NEXT);
                        } else {
                            // swipe to right
                            zoomToNextZoomScene(ZoomToolSceneMove.MOVE_PREVIOUS);
                        }
                    }
                }
                break;

            }
            return true;
        }
    }

    private class ZoomToolGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(isInZoomTool()) {
                closeZoomTool(true, true);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // return true that other events can get triggered
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            return false;
        }
    }

    public int[] getXYScaledCoords(int x, int y) {
        float scaledX;
        if (isInPortrait()) {
            if (isLeftPagePortrait(x)) {
                scaledX = x - getLeftPadding() + Math.abs(mScrollX);
            } else {
                scaledX = x - (getScaledWidth() + mScrollX);
            }
        } else {
            if (isLeftPageLandscape(x)) {
                scaledX = x + Math.abs(mScrollX) - getLeftPadding();
            } else {
                scaledX = x + Math.abs(mScrollX) - getScaledWidth() / 2;
            }
        }
        return new int[] {(int) scaledX, (int) (y + Math.abs(mScrollY)) - (int) getTopPadding()};
    }

    public float getScaleForRectWidth(Rect rect) {
        // Example: view width 1000, mScale 2, mMinScale 1 gives a scaled width of 2000. A rect 400
        // wide gives 2000/400*1 = 5.
        return (getScaledWidth() / rect.width()) * mMinScale;
    }

    public float getScaleForRectHeight(Rect rect) {
        return (getScaledHeight() / rect.height()) * mMinScale;
    }

    /**
     * Converts the scene from unscaled page units to the current scale, rounding down.
     */
    private Rect getZoomSceneRect(ZoomSceneObject zoomPoint) {
        int x = (int) Math.floor(zoomPoint.getMagazineScene().getSceneX() * mScale);
        int y = (int) Math.floor(zoomPoint.getMagazineScene().getSceneY() * mScale);
        int xw = (int) (x + Math.floor(zoomPoint.getMagazineScene().getSceneWidth() * mScale));
        int yh = (int) (y + Math.floor(zoomPoint.getMagazineScene().getSceneHeight() * mScale));
        return new Rect(x,y,xw,yh);
    }

    private boolean checkIfZoomToolClicked(float xPos, float yPos) {
        int[] coordinates = getXYScaledCoords((int) xPos, (int) yPos);
        // a first page shown alone in portrait is a right page in the left position: measure it as the left page
        boolean isSingleFirstPage = mIsFirstPage && isInPortrait() && !mStartsWith2Pages;
        int paddedX = isSingleFirstPage ? (int) (xPos - getLeftPadding() + Math.abs(mScrollX)) : coordinates[0];
        int paddedY = coordinates[1];

        if (mZoomScenesList != null) {
            for (int i = 0; i < mZoomScenesList.size(); i++) {
                ZoomSceneObject zoomPoint = mZoomScenesList.get(i);
                Rect zoomSceneRect = getZoomSceneRect(zoomPoint);

                if(zoomSceneRect.contains(paddedX, paddedY)) {
                    // check which page was clicked so we zoom to the first or second page if needed
                    if (isInPortrait()) {
                        // portrait mode: decide the page by the touched position
                        boolean isLeftPageVisible = isLeftPagePortrait(xPos) && !isSingleFirstPage;
                        if (isLeftPageVisible && zoomPoint.getPage() == ZoomSceneObject.Page.LEFT) {
                            mCurrentZoomScene = i;
                            return true;
                        } else if (!isLeftPageVisible && zoomPoint.getPage() == ZoomSceneObject.Page.RIGHT) {
                            mCurrentZoomScene = i;
                            return true;
                        }
                    } else {
                        boolean isLeftPageVisible = isLeftPageLandscape(xPos);
                        if (isLeftPageVisible && zoomPoint.getPage() == ZoomSceneObject.Page.LEFT) {
                            // click on the left page in landscape mode
                            mCurrentZoomScene = i;
                            return true;
                        } else if (!isLeftPageVisible && zoomPoint.getPage() == ZoomSceneObject.Page.RIGHT) {
                            // click on the right page in landscape mode
                            mCurrentZoomScene = i;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean zoomToZoomScene(float pivotX, float pivotY, final ZoomSceneObject zoomPoint) {
        float scaleVal = mMinScale;
        ZoomRectCenter focusRectCenter = null;
        boolean sceneExists = false;
        boolean isScaleStillFitting = false;

        Rect zoomSceneRect = null;
        if (zoomPoint != null) {
            zoomSceneRect = getZoomSceneRect(zoomPoint);
            sceneExists = true;
        }

        // check if zoomRect exists for the currently selected Scene
        if (zoomSceneRect != null) {

            scaleVal = getScaleForRectWidth(zoomSceneRect);

            // check that we are not zoomin higher then possible
            float scaleForHeight = getScaleForRectHeight(zoomSceneRect);

            // Uses the smaller of the width-fit and height-fit scales, so the whole scene stays
            // visible. The flag records which axis is centered.
            if(scaleForHeight < scaleVal) {
                scaleVal = scaleForHeight;
                focusRectCenter = ZoomRectCenter.WIDTH;
            } else {
                focusRectCenter = ZoomRectCenter.HEIGHT;
            }

            // Avoid to zoom out more than the min zoom scale
            if (scaleVal < mMinScale) {
                // As with double tap, the scene scale never falls to the fit scale or below.
                scaleVal = mMinScale + 0.1f;
            }

            // Scales are compared after rounding both down to 7 decimal places, so float noise
            // between the stored scale and a freshly computed one does not count as a change. When
            // they match, the scene is reached by scrolling instead of zooming, which avoids a
            // visible jump of the pivot.
            isScaleStillFitting =
                    new BigDecimal(mScale, MathContext.DECIMAL32).setScale(7, BigDecimal.ROUND_FLOOR).compareTo(
                            new BigDecimal(scaleVal, MathContext.DECIMAL32).setScale(7, BigDecimal.ROUND_FLOOR)) == 0;

            // do not calculate a new pivot point if the scale doesn't change, because this
            // will lead to movement of the image that are not necessary
            if(!isScaleStillFitting) {
                float[] pivotPoint = getPivotForRect(zoomSceneRect, scaleVal, pivotX, pivotY, false, focusRectCenter);
                mScalePivotX = pivotPoint[0];
                mScalePivotY = pivotPoint[1];
            }

            addZoomToolAnimatedLayout(zoomPoint, scaleVal, focusRectCenter);
        }

        if (sceneExists) {
            int newScrollX = 0;
            int newScrollY = 0;
            if(isScaleStillFitting) {
                // scroll to the position on the page instead of zooming

                if(isInPortrait()) {
                    if(isLeftPagePortrait(pivotX)) {
                        newScrollX = (int) (getLeftPadding() + zoomSceneRect.left);
                    } else {
                        newScrollX = (int) (getScaledWidth() + zoomSceneRect.left);
                    }
                } else {
                    if(isLeftPageLandscape(pivotX)) {
                        newScrollX = (int) (getLeftPadding() + zoomSceneRect.left);
                    } else {
                        newScrollX = (int) (getScaledWidth() / 2 + zoomSceneRect.left);
                    }
                }
                newScrollY = (int) (getTopPadding() + zoomSceneRect.top);

                // focusRectCenter is not null here, because isScaleStillFitting is set only after
                // a scene rect was found.
                switch (focusRectCenter) {
                    case WIDTH:
                        // calculate to center the element (Item)
                        newScrollX += zoomSceneRect.width() / 2;
                        // calculate the needed padding to see the element in the center of the screen
                        // leading to prevent that smaller elements are at the far left or right
                        if(newScrollX >= getWidth() / 2){
                            newScrollX = newScrollX - (getWidth() / 2);
                        } else {
                            newScrollX = 0;
                        }
                        break;
                    case HEIGHT:
                        // calculate to center the element (Item)
                        newScrollY += zoomSceneRect.height() / 2;
                        // calculate the needed padding to see the element in the center of the screen
                        // leading to prevent that smaller elements are at the far top or bottom
                        if(newScrollY >= getHeight() / 2){
                            newScrollY = newScrollY - (getHeight() / 2);
                        } else {
                            newScrollY = 0;
                        }
                        break;
                }
                // scroll to the new position
                mRunnableStarted = true;
                mScrollRunnable = new ScrollRunnable(newScrollX, newScrollY);
                post(mScrollRunnable);
            } else {
                // animated zoom to the new scale and position
                mScaleBegin = true;
                mScaling = true;
                calculateAndApplyTransformations();
                mRunnableStarted = true;
                mZoomRunnable = new ZoomRunnable(mScale, scaleVal);
                post(mZoomRunnable);
            }

            // notify our listener
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onZoomToolSceneChanged(zoomPoint.getZoomToolSceneDisplayText());
            }
        }

        return sceneExists;
    }

    private void addZoomToolAnimatedLayout(ZoomSceneObject zoomPoint, float scaleVal, ZoomRectCenter zoomRectCenter) {
        Rect zoomSceneRect = getZoomSceneRect(zoomPoint);
        int adjustedLeft = (int) Math.floor(zoomSceneRect.left * (mMinScale / mScale));
        int adjustedTop = (int) Math.floor(zoomSceneRect.top * (mMinScale / mScale));
        int adjustedRight = (int) Math.floor(zoomSceneRect.right * (mMinScale / mScale));
        int adjustedBottom = (int) Math.floor(zoomSceneRect.bottom * (mMinScale / mScale));
        int topPadding = (int) Math.floor(getTopPadding() * (mMinScale / mScale));
        int leftPadding = (int) Math.floor(getLeftPadding() * (mMinScale / mScale));
        int heightDisplay = (int) Math.floor(getHeight() - (2 * topPadding));
        int widthDisplay = getWidth() - (2 * leftPadding);

        // if we are in portrait, we only show one page at a time, so get the correct width of one page for calculation of the visibleRectWidthCompensation
        int widthDisplayCompensated = (int) Math.floor(widthDisplay / (isInPortrait() ? 1 : 2));

        Rect visibleRect = new Rect(adjustedLeft, adjustedTop, adjustedRight, adjustedBottom);
        int visibleRectHeightCompensation = (int) Math.floor(visibleRect.height() * (scaleVal / mMinScale));
        int visibleRectWidthCompensation = (int) Math.floor(visibleRect.width() * (scaleVal / mMinScale));
        float topCompensation = visibleRectHeightCompensation / 2 + (((heightDisplay - (visibleRect.bottom - mActionBarHeight) + topPadding) * (scaleVal / mMinScale)));
        float bottomCompensation = visibleRectHeightCompensation / 2 + (((visibleRect.top + topPadding) * (scaleVal / mMinScale)));
        float leftCompensation = (visibleRectWidthCompensation / 2 + (visibleRect.left + leftPadding) * (scaleVal / mMinScale));
        float rightCompensation = visibleRectWidthCompensation / 2 + (widthDisplayCompensated - visibleRect.right + leftPadding) * (scaleVal / mMinScale);

        // Each check asks whether, after scaling, the scene edge would lie within half the screen.
        // If so, the overlay is shifted by the leftover amount so the scene appears centered.
        boolean zoomRectFitsHeight = topCompensation <= (getHeight() / 2) && zoomRectCenter == ZoomRectCenter.HEIGHT;
        boolean zoomRectFitsBottom = bottomCompensation <= (getHeight() / 2) && zoomRectCenter == ZoomRectCenter.HEIGHT;
        boolean zoomRectFitsWidth = leftCompensation <= (getWidth() / 2) && zoomRectCenter == ZoomRectCenter.WIDTH;
        boolean zoomRectFitsRight = rightCompensation <= (getWidth() / 2) && zoomRectCenter == ZoomRectCenter.WIDTH;
        float scrollByY = 0;
        float scrollByX = 0;

        if (zoomRectFitsHeight) {
            scrollByY = (getHeight() / 2) - topCompensation;
        } else if(zoomRectFitsBottom) {
            scrollByY = bottomCompensation - (getHeight() / 2);
        } else if (zoomRectFitsWidth &&
                (zoomPoint.getPage() == ZoomSceneObject.Page.RIGHT && (mIsFirstPage && isInPortrait() && !mStartsWith2Pages) || zoomPoint.getPage() == ZoomSceneObject.Page.LEFT)) {
            scrollByX = leftCompensation - (getWidth() / 2) + getScaleOnHightCompensation(zoomPoint.getPage() == ZoomSceneObject.Page.RIGHT);
        } else if (zoomRectFitsRight
                && ((zoomPoint.getPage() == ZoomSceneObject.Page.LEFT && mIsLastPage)
                || zoomPoint.getPage() == ZoomSceneObject.Page.RIGHT)) {
            scrollByX = (getWidth() / 2) - rightCompensation + getScaleOnHightCompensation(zoomPoint.getPage() == ZoomSceneObject.Page.RIGHT);
        }

        // check if we already have a temporary ZoomToolAnimatedLayout
        boolean existingAnimatedLayoutWasFound = false;

        // The overlay is reused if one is already attached, so repeated scene moves do not stack
        // layouts.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ZoomToolAnimatedLayout) {
                mAnimatedLayout = (ZoomToolAnimatedLayout) getChildAt(i);
                existingAnimatedLayoutWasFound = true;
                break;
            }
        }

        // if we do not have a temporary ZoomToolAnimatedLayout, add one to our ZoomView
        if (!existingAnimatedLayoutWasFound) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mAnimatedLayout = (ZoomToolAnimatedLayout) inflater.inflate(R.layout.zoom_tool_animation_container_layout, null);
            addView(mAnimatedLayout);
        }

        // use the temporary ZoomToolAnimatedLayout
        if (mAnimatedLayout != null) {
            // refresh the mAnimatedLayout so we always have the correct mAnimatedRect
            mAnimatedLayout.invalidate();
            mAnimatedLayout.startAnimation(
                    zoomSceneRect.width() / mScale * scaleVal,
                    zoomSceneRect.height() / mScale * scaleVal,
                    scrollByY, scrollByX, mActionBarHeight);
        }
    }

    public void zoomToNextZoomScene(ZoomToolSceneMove zoomToolSceneMode) {
        // An empty list closes the tool at once. A null list falls through, and the list is read
        // below.
        if(mZoomScenesList != null && mZoomScenesList.size() == 0) {
            closeZoomTool(true, false);
            return;
        }
        switch(zoomToolSceneMode) {
            case MOVE_NEXT: {
                // load the next page or close the zoom tool if the last scene is reached
                if (mCurrentZoomScene == mZoomScenesList.size() - 1){
                    if(!mIsLastPage && mZoomScenesList.get(mCurrentZoomScene).getPage() == ZoomSceneObject.Page.RIGHT) {
                        // load next page and use the first zoomTool Scene
                        for (ZoomScrollViewListener listener : mListeners) {
                            listener.scrollToNextPage();
                        }
                    } else if(!mIsLastPage && mZoomScenesList.get(mCurrentZoomScene).getPage() == ZoomSceneObject.Page.LEFT) {
                        closeZoomTool(true, true);
                    } else {
                        closeZoomTool(true, false);
                    }
                    return;
                }
                mCurrentZoomScene += 1;
            }
            break;

            case MOVE_PREVIOUS: {
                // load the previous page or close the zoom tool if the first scene is reached
                if (mCurrentZoomScene == 0) {
                    if(!mIsFirstPage && mZoomScenesList.get(mCurrentZoomScene).getPage() == ZoomSceneObject.Page.LEFT) {
                        // load previous page and use the last zoomTool Scene
                        for (ZoomScrollViewListener listener : mListeners) {
                            listener.scrollToPreviousPage();
                        }
                    } else if(!mIsLastPage && mZoomScenesList.get(mCurrentZoomScene).getPage() == ZoomSceneObject.Page.RIGHT) {

                        mScrollX = 0;
                        closeZoomTool(true, true);
                    } else {
                        closeZoomTool(true, false);

                    }
                    return;
                }
                mCurrentZoomScene -= 1;
            }
            break;

            case USE_LAST_POSITION:
                mCurrentZoomScene = mZoomScenesList.size() - 1;
                break;

            case USE_FIRST_POSITION:
                mCurrentZoomScene = 0;
                break;
        }

        // The scene position becomes a view-space touch point, offset into the right page when
        // needed, so zoomToZoomScene picks the same page as a real tap.
        ZoomSceneObject currentZoomPoint = mZoomScenesList.get(mCurrentZoomScene);
        float scaledScenePosX;
        if(isInPortrait()) {
            if (currentZoomPoint.getPage() == ZoomSceneObject.Page.RIGHT) {
                scaledScenePosX = getScaledWidth() + (currentZoomPoint.getMagazineScene().getSceneX() * mScale + ZOOM_TOOL_CLICK_PADDING) + mScrollX;
            } else {
                scaledScenePosX = (currentZoomPoint.getMagazineScene().getSceneX() * mScale + ZOOM_TOOL_CLICK_PADDING) + mScrollX;
            }
        } else {
            // If we are in landscape mode, both of the pages are visible, so we need to check if the next Scene is located on the right page
            // if so we must calculate half page width + padding to get the offset
            if (currentZoomPoint.getPage() == ZoomSceneObject.Page.RIGHT) {
                scaledScenePosX = (getScaledWidth() / 2) + (currentZoomPoint.getMagazineScene().getSceneX() * mScale + ZOOM_TOOL_CLICK_PADDING);
            } else {
                scaledScenePosX = (currentZoomPoint.getMagazineScene().getSceneX() * mScale + ZOOM_TOOL_CLICK_PADDING);
            }
        }
        float scaledScenePosY = (currentZoomPoint.getMagazineScene().getSceneY() * mScale + ZOOM_TOOL_CLICK_PADDING);
        zoomToZoomScene(scaledScenePosX, scaledScenePosY, currentZoomPoint);
    }

    private float getScaledWidth() {
        return getWidth() * (mScale / mMinScale);
    }

    /** This is needed because we have high pages, so we need to compensat the calculation of the
     * internal scaling + the compensated scrollbar. */
    private float getScaleOnHightCompensation(boolean onRightPage) {
        // The compensation applies only to right-page math. It is non-zero only when pages are
        // taller than the view's aspect ratio, which adds side padding.
        if(!onRightPage) return 0;

        float contentHeight = mContentLayout.getMeasuredHeight();
        float pageWidth = mContentLayout.getMeasuredWidth() / (isInPortrait() ? 2 : 1);

        // if we have a higher page than the width/height ratio of the container
        if(getHeight() / contentHeight < getWidth() / pageWidth) {
            // calculate the outer padding in x direction
            float outerXPadding = getWidth() - (mContentLayout.getMeasuredWidth() + (mContentLayout.getLeft() * 2)) * mMinScale / (isInPortrait() ? 2 : 1);
            return mScale / mMinScale * outerXPadding;
        }

        return 0;
    }

    private float getScaledHeight() {
        return getHeight() * (mScale / mMinScale);
    }

    private float getLeftPadding() {
        return (int) Math.floor(mContentLayout.getLeft() * mScale);
    }

    private float getTopPadding() {
        return (int) Math.floor(mContentLayout.getTop() * mScale);
    }

    private void sendDrawRegion(){
        try{
            if(getContentLayout() instanceof ZoomContentInterface) {
                ((ZoomContentInterface) getContentLayout()).drawRegion(getVisibleRectInViewCoordinates(), mScale);
            }
        }catch(Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void sendScaleChanged(){
        try{
            if(getContentLayout() instanceof ZoomContentInterface) {
                ((ZoomContentInterface) getContentLayout()).onScaleChanged(mScale);
            }
        }catch(Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }
    }
    /**
     * Takes a MotionEvent relative to this ZoomScrollView and transforms it to
     * a MotionEvent relative to the content view (as if the touch was possible
     * if it were drawn to the canvas)
     */
    private MotionEvent copyMotionEventForContent(final MotionEvent event){
        // obtain gives an independent copy that can be relocated and dispatched. The location is
        // mapped through the inverse of the translate-then-scale transform.
        MotionEvent ret = MotionEvent.obtain(event);
        float tempX = ret.getX();
        float tempY = ret.getY();
        float xRev = tempX - mScrollX;
        float yRev = tempY - mScrollY;
        xRev = xRev / mScale;
        yRev = yRev / mScale;
        ret.setLocation(xRev, yRev);

        return ret;
    }

    private class ZoomRunnable implements Runnable{

        public static final float ZOOM_DURATION = 300f;

        private double mPrevTimestamp = 0;
        private float mStartScale = 1;
        private float mEndScale = 1;
        private float mCurrentScale = 0;
        private float mStepSizePerMillisecond = 0;
        private boolean mIncrease = true;
        private boolean mStop = false;

        ZoomRunnable(float startScale, float endScale){
            mStartScale = startScale;
            mEndScale = endScale;
            mCurrentScale = mStartScale;

            // The scale step per millisecond is spread over 300 ms. Time comes from the wall
            // clock, and the first frame uses a zero difference.
            mStepSizePerMillisecond = (endScale - startScale) / ZOOM_DURATION;

            if(mStepSizePerMillisecond < 0){
                mIncrease = false;
            }
        }

        @Override
        public void run() {

            double timestamp = new Date().getTime();

            if(mPrevTimestamp == 0){
                mPrevTimestamp = timestamp;
            }

            double timeDiff = timestamp - mPrevTimestamp;
            mPrevTimestamp = timestamp;

            mCurrentScale = (float) (mCurrentScale + ((double)mStepSizePerMillisecond * timeDiff));

            // Overshoot is clamped to the end scale, in either direction.
            if ((mIncrease && mCurrentScale >= mEndScale || (!mIncrease && mCurrentScale <= mEndScale))) {
                mCurrentScale = mEndScale;
                mScale = mCurrentScale;
                sendScaleChanged();
                calculateAndApplyTransformations();
                onPostRun();
            } else {
                if(mStop){
                    onPostRun();
                    return;
                }

                mScale = mCurrentScale;
                sendScaleChanged();
                calculateAndApplyTransformations();

                // stop() may be called from a listener during the transform, so it is checked
                // again before posting the next frame.
                if(mStop){
                    onPostRun();
                    return;
                }

                post(this);
            }
        }

        public void stop(){
            mStop = true;
        }

        private void onPostRun(){
            mScaleEnd = true;
            // reset mTouchIsScrollingOrZooming to make further scrolling possible
            mTouchIsScrollingOrZooming = false;
            mRunnableStarted = false;
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onSettle("ZoomRunnable finished");
                if (isInZoomTool() && isInPortrait()) {
                    listener.onVisiblePageChanged(mZoomScenesList.get(mCurrentZoomScene).getPage() == ZoomSceneObject.Page.RIGHT);
                }
            }
            calculateAndApplyTransformations();
            sendDrawRegion();

        }
    }

    private class ScrollRunnable implements Runnable{

        private float mDistanceX = 0;
        private float mDistanceY = 0;
        private boolean mStop = false;
        private Scroller mScroller = null;

        public ScrollRunnable(int endX, int endY){
            mScroller = new Scroller(getContext());

            // calculate the deltaX and deltaY
            int deltaX = (int)(Math.abs(mScrollX) - endX);
            int deltaY = (int)(Math.abs(mScrollY) - endY);
            mScroller.startScroll((int)mScrollX, (int)mScrollY, deltaX, deltaY, 300);
            mDistanceX = mScroller.getStartX();
            mDistanceY = mScroller.getStartY();
            Log.i(LOG_TAG, String.format(Locale.US, "onScroll: scroll runnable start distance (%.1f, %.1f)",mDistanceX, mDistanceY));
        }

        ScrollRunnable(int startX, int startY, int vX, int vY, int minX, int maxX, int minY, int maxY){
            mScroller = new Scroller(getContext());
            mScroller.fling(startX, startY, vX, vY, minX, maxX, minY, maxY);
            mDistanceX = mScroller.getStartX();
            mDistanceY = mScroller.getStartY();
            Log.i(LOG_TAG, String.format(Locale.US, "onFling: scroll runnable start distance (%.1f, %.1f)",mDistanceX, mDistanceY));
        }

        @Override
        public void run() {

            if(mScroller.isFinished() || mStop){
                onPostRun();
                return;
            }

            mScroller.computeScrollOffset();
            // The distance is the last position minus the current one, matching the sign
            // GestureDetector uses for onScroll.
            mDistanceX -= mScroller.getCurrX();
            mDistanceY -= mScroller.getCurrY();
            Log.i(LOG_TAG, String.format(Locale.US, "Scroll runnable distance (%.1f, %.1f)",mDistanceX, mDistanceY));

            if(mStop){
                onPostRun();
                return;
            }

            scroll(mDistanceX, mDistanceY);
            mManualScrollStarted = false;
            mDistanceX = mScroller.getCurrX();
            mDistanceY = mScroller.getCurrY();
            Log.i(LOG_TAG, String.format(Locale.US, "Scroll runnable current positon (%.1f, %.1f)",mDistanceX, mDistanceY));


            if(mStop){
                onPostRun();
                return;
            }
            post(this);
        }

        public void stop(){
            mStop = true;
        }

        private void onPostRun(){

            mTouchIsScrollingOrZooming = false;
            mRunnableStarted = false;
            for (ZoomScrollViewListener listener : mListeners) {
                listener.onSettle("ScrollRunnable finished");
            }
            sendDrawRegion();
        }
    }

    private class DrawRunnable implements Runnable {

        @Override
        public void run() {
            invalidate();
            ZoomScrollView.this.requestLayout();
            postDelayed(this, 40);
        }
    }

    private class SimpleScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float mPreviousSpan = 0f;
        private boolean mZoomInTrackEventSent = false;
        private boolean mZoomOutTrackEventSent = false;
        private float mDistanceX = 0f;
        private float mDistanceY = 0f;

    	@Override
        public boolean onScale(ScaleGestureDetector detector) {

            float span = detector.getCurrentSpan();
            // The scale is multiplied by the span ratio since the last event, then clamped to
            // [mMinScale, mMaxScale]. Example: spans 200 then 220 multiply the scale by 1.1.
            float scaleFactor = span / mPreviousSpan;
            if(!mTouchHandledByContentLayout && !mInSeekable) {
                mScale *= scaleFactor;
                mScale = Math.max(mMinScale, Math.min(mScale, mMaxScale));

                float newDistanceX = detector.getFocusX() - mScalePivotX;
                float newDistanceY = detector.getFocusY() - mScalePivotY;
                mDistanceX = newDistanceX;
                mDistanceY = newDistanceY;

                updateScroll(-newDistanceX, -newDistanceY);
                Log.i(LOG_TAG, String.format(Locale.US, "onScale %.1f, %.1f, %.1f, %.1f", mPreviousSpan, span, scaleFactor, mScale));

                if (span > mPreviousSpan) {
                    if(!mZoomInTrackEventSent) {
                        mZoomInTrackEventSent = true;
                        mZoomOutTrackEventSent = false;
                    }
                } else if (span < mPreviousSpan) {
                    if(!mZoomOutTrackEventSent){
                        mZoomInTrackEventSent = false;
                        mZoomOutTrackEventSent = true;
                    }
                }

                sendScaleChanged();
                calculateAndApplyTransformations();
                mTouchIsScrollingOrZooming = true;
            }
            mPreviousSpan = span;

            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // even if the scaling may be started but the TouchListener doesn't know about it, we need to set this mTouchIsScrollingOrZooming = true;
            // to prevent "swipe left/right" when slighty scaling
            mTouchIsScrollingOrZooming = true;
            mPreviousSpan = detector.getCurrentSpan();
            mScalePivotX = detector.getFocusX();
            mScalePivotY = detector.getFocusY();
            mScaleBegin = true;
            mScaling = true;
            calculateAndApplyTransformations();
            Log.i(LOG_TAG, "onScaleBegin");
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScaleEnd = true;
            calculateAndApplyTransformations();
            // in scale() we do not fire onSettle(), so we do it here IF TouchListener deosn't get executed
            handleSingleTapOrGestureEnd(null);

            super.onScaleEnd(detector);
        }
    }

    private class GeometryTransformations {
        private float mScale = 1.0f;
        private float mTranslateX = 0;
        private float mTranslateY = 0;

        public GeometryTransformations() {
        }

        public float getScale() {
            return mScale;
        }

        public void setScale(float scale) {
            mScale = scale;
        }

        public float getTranslateX() {
            return mTranslateX;
        }

        public void setTranslateX(float translateX) {
            mTranslateX = translateX;
        }

        public float getTranslateY() {
            return mTranslateY;
        }

        public void setTranslateY(float translateY) {
            mTranslateY = translateY;
        }
    }
}
