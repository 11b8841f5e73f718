/*
 * Runs the open and close transitions of a content box, either as one standard view Animation or
 * as a frame-by-frame zoom and rotation. setAnimationType inserts an AnimationFrameLayoutContainer
 * as a child. While animation properties are set, child additions, removals and background changes
 * are rerouted into that container, so the animated children live inside it. The zoom and rotation
 * path posts a Runnable that resizes the container on each frame, while dispatchDraw here and in
 * the container apply opposite rotation angles. Child layout parameters are snapshotted on
 * additions and on removeView, so the per-frame update can scale from their original values. Both
 * paths, and a start with no properties, end in onAnimationFinished.
 */
package com.zenratra.keosklib.viewer.contentbox.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.contentbox.animation.types.AnimationProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AnimationFrameLayout extends FrameLayout {

    /**
     * Null until setAnimationType sets it. While null, every add, remove and background override
     * falls through to plain FrameLayout behaviour, and both start methods finish at once.
     */
    private AnimationProperties mAnimationProperties;
    /**
     * Set when an animation begins and cleared in onAnimationFinished; while true, further start
     * requests are ignored.
     */
    private boolean mAnimationInProgress;
    /**
     * Copies of each container child's layout params, kept by child index. They are taken outside
     * the animation, so per-frame updates start from the original sizes and margins rather than
     * from values already changed by earlier frames.
     */
    private ArrayList<FrameLayout.LayoutParams> mSavedChildLayoutParams;
    /**
     * Angle applied around this view's center in dispatchDraw; the container is given the negated
     * value.
     */
    private float mCurrentRotationDegrees = 0;
    /**
     * Created once, on the first setAnimationType call, and then kept for the life of this view.
     */
    private AnimationFrameLayoutContainer mContainerFrameLayout = null;

    public AnimationFrameLayout(Context context) {
        super(context);
        initialize();
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * On the first call only, moves the current children into a new container. The order of steps
     * matters. Children are detached while properties are still null, so removeAllViews acts on
     * this layout itself. Properties are then set before the children are re-added, so when they
     * are non-null the addView overrides route the children into the container rather than back
     * here. Later calls only swap the properties.
     */
    public void setAnimationType(MagazinePageObject.ContentBoxTransition transitionType, MagazinePageObject.ContentBoxTransitionDirection transitionDirection) {
        ArrayList<View> savedChildViews = new ArrayList<>();

        if (mContainerFrameLayout == null) {
            int totalChildCount = getChildCount();
            for (int i = 0; i < totalChildCount; i++) {
                savedChildViews.add(getChildAt(i));
            }
            removeAllViews();
        }

        mAnimationProperties = AnimationProperties.getInstance(transitionType, transitionDirection);

        if (mContainerFrameLayout == null) {
            mContainerFrameLayout = new AnimationFrameLayoutContainer(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP;
            mContainerFrameLayout.setLayoutParams(lp);
            // The container always passes straight to the superclass, because the addView
            // overrides test for it explicitly.
            addView(mContainerFrameLayout);

            // These views were detached above, so their parent is null and addView(View) accepts
            // them into the container.
            for (View view : savedChildViews) {
                addView(view);
            }

            // Routed to the container when properties exist, which leaves this layout's own
            // background unchanged.
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Without properties there is nothing to play, so the finish hook runs immediately, and
     * callers can rely on it in both cases.
     */
    public void startOpenContentBoxAnimation() {
        if (mAnimationProperties != null) {
            startAnimation(true);
        } else {
            onAnimationFinished(true);
        }
    }

    public void startCloseContentBoxAnimation() {
        if (mAnimationProperties != null) {
            startAnimation(false);
        } else {
            onAnimationFinished(false);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        // The container goes to the superclass; any other child goes into the container once
        // properties exist. After each change the layout-param snapshot is retaken from the
        // container's children.
        if (child == mContainerFrameLayout || mAnimationProperties == null) {
            super.addView(child, width, height);
        } else {
            mContainerFrameLayout.addView(child, width, height);
        }

        saveChildLayoutParams();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == mContainerFrameLayout || mAnimationProperties == null) {
            super.addView(child, index, params);
        } else {
            mContainerFrameLayout.addView(child, index, params);
        }

        saveChildLayoutParams();
    }


    @Override
    public void addView(View child, int index) {
        if (child == mContainerFrameLayout || mAnimationProperties == null) {
            super.addView(child, index);
        } else {
            mContainerFrameLayout.addView(child, index);
        }

        saveChildLayoutParams();
    }


    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        if (child == mContainerFrameLayout || mAnimationProperties == null) {
            super.addView(child, params);
        } else {
            mContainerFrameLayout.addView(child, params);
        }

        saveChildLayoutParams();
    }


    @Override
    public void addView(View child) {
        if (child == mContainerFrameLayout || mAnimationProperties == null) {
            super.addView(child);
        } else {
            // A view that already has a parent is not added or moved here, but the snapshot is
            // still retaken.
            if (child.getParent() == null) {
                mContainerFrameLayout.addView(child);
            }
        }

        saveChildLayoutParams();
    }


    @Override
    public void removeAllViews() {
        // The removal overrides apply the same routing. After properties are set they act on the
        // container's children, so indices passed in refer to positions inside the container. Only
        // removeView also refreshes the snapshot.
        if (mAnimationProperties == null) {
            super.removeAllViews();
        } else {
            mContainerFrameLayout.removeAllViews();
        }
    }


    @Override
    public void removeAllViewsInLayout() {
        if (mAnimationProperties == null) {
            super.removeAllViewsInLayout();
        } else {
            mContainerFrameLayout.removeAllViewsInLayout();
        }
    }


    @Override
    public void removeView(View view) {
        if (mAnimationProperties == null) {
            super.removeView(view);
            // Drops children still held for a disappearing transition, so the removed view stops
            // drawing at once.
            super.clearDisappearingChildren();
        } else {
            mContainerFrameLayout.removeView(view);
        }

        saveChildLayoutParams();
    }


    @Override
    public void removeViewAt(int index) {
        if (mAnimationProperties == null) {
            super.removeViewAt(index);
        } else {
            mContainerFrameLayout.removeViewAt(index);
        }
    }


    @Override
    public void removeViewInLayout(View view) {
        if (mAnimationProperties == null) {
            super.removeViewInLayout(view);
        } else {
            mContainerFrameLayout.removeViewInLayout(view);
        }
    }


    @Override
    public void removeViews(int start, int count) {
        if (mAnimationProperties == null) {
            super.removeViews(start, count);
        } else {
            mContainerFrameLayout.removeViews(start, count);
        }
    }


    @Override
    public void removeViewsInLayout(int start, int count) {
        if (mAnimationProperties == null) {
            super.removeViewsInLayout(start, count);
        } else {
            mContainerFrameLayout.removeViewsInLayout(start, count);
        }
    }


    @Override
    public void setBackgroundColor(int color) {
        if (mAnimationProperties == null) {
            super.setBackgroundColor(color);
        } else {
            mContainerFrameLayout.setBackgroundColor(color);
        }
    }


    @Override
    public void setBackgroundResource(int resid) {
        if (mAnimationProperties == null) {
            super.setBackgroundResource(resid);
        } else {
            mContainerFrameLayout.setBackgroundResource(resid);
        }
    }

    /**
     * Shared end point of both animation paths and of the no-properties case. It clears the
     * in-progress flag and drops the software layer that the zoom and rotation path sets. A
     * subclass override that skips the super call would leave the flag set and block later starts.
     */
    protected void onAnimationFinished(boolean isOpenAnimation) {
        mAnimationInProgress = false;
        setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rotates everything drawn here, the container included, by the current angle about this
        // view's measured center. The save and restore pair keeps the rotation from reaching later
        // drawing on the canvas. Angle and pivot are truncated to int, so 12.7 degrees with width
        // 301 rotates 12 degrees about x 150.
        if (mAnimationProperties != null) {
            canvas.save();
            canvas.rotate((int) mCurrentRotationDegrees,
                    (int) ((double) getMeasuredWidth() / 2d),
                    (int) ((double) getMeasuredHeight() / 2d));
        }

        super.dispatchDraw(canvas);

        if (mAnimationProperties != null) {
            canvas.restore();
        }
    }

    /**
     * Assumes the parent is a View; its width and height feed the view-animation path.
     */
    protected int getParentHeight() {
        return ((View) getParent()).getHeight();
    }

    protected int getParentWidth() {
        return ((View) getParent()).getWidth();
    }

    /**
     * Offsets and size come from this view's own FrameLayout params. The box position is therefore
     * its margins, and width and height are the raw layout values, which are pixels only when set
     * as pixels rather than MATCH_PARENT or WRAP_CONTENT.
     */
    protected int getContentOffsetX() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin;
    }

    protected int getContentOffsetY() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).topMargin;
    }

    protected int getContentBoxWidth() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).width;
    }

    protected int getContentBoxHeight() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).height;
    }

    /**
     * Draws children in ascending order of the Integer tag under R.id.z_order, so lower values are
     * painted first and end up underneath. The list is rebuilt and sorted on each call. Example:
     * tags 5, 1, 3 on children 0, 1, 2 sort to children 1, 2, 0, so drawing position 0 returns
     * index 1 and position 2 returns index 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        List<View> childOrder = new ArrayList<View>(childCount);
        for (int j = 0; j < childCount; j++) {
            childOrder.add(getChildAt(j));
        }
        Collections.sort(childOrder, new Comparator<View>() {
            @Override
            public int compare(View child1, View child2) {
                Object tag1 = child1.getTag(R.id.z_order);
                Object tag2 = child2.getTag(R.id.z_order);
                int result = 0;
                // A pair in which either child lacks the tag compares as equal. A tag of any type
                // other than Integer would throw at the casts below.
                if (tag2 == null || tag1 == null) {
                } else {
                    Integer zOrder1 = (Integer) tag1;
                    Integer zOrder2 = (Integer) tag2;
                    if (zOrder1 < zOrder2)
                        result = -1;
                    else if (zOrder1 > zOrder2)
                        result = 1;
                }
                return result;
            }
        });
        return indexOfChild(childOrder.get(i));
    }

    /**
     * Chooses the path by transition type; a call made while an animation is running does nothing.
     */
    private void startAnimation(final boolean isOpenAnimation) {
        if (mAnimationProperties != null && !mAnimationInProgress) {
            ContentBoxZoomAndRotationAnimation containerAnimation = null;

            switch (mAnimationProperties.getType()) {
                case move:
                case fade:
                case show:
                case slide: {
                    // These types run as one view Animation on this whole layout, built from the
                    // box offsets and size and from the parent's size.
                    Animation animation = mAnimationProperties.getAnimation(isOpenAnimation,
                            getContentOffsetX(),
                            getContentOffsetY(),
                            getContentBoxWidth(),
                            getContentBoxHeight(),
                            getParentWidth(),
                            getParentHeight());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onAnimationFinished(isOpenAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Set just before the start, so a second call during playback is refused; the
                    // listener's end callback clears it through onAnimationFinished.
                    mAnimationInProgress = true;
                    startAnimation(animation);
                    }
                    break;
                case rotation:
                case zoom:
                    // A software layer is used while frames are driven by hand;
                    // onAnimationFinished switches it back off.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // Opening grows the container from 0 by 0 to the box size. Closing uses the
                    // same values reversed, because the constructor swaps them.
                    containerAnimation = new ContentBoxZoomAndRotationAnimation(isOpenAnimation,
                            0,
                            0,
                            getContentBoxWidth(),
                            getContentBoxHeight());
                    break;
            }

            if (containerAnimation != null) {
                mAnimationInProgress = true;
                // Posting defers the first frame to the UI thread's message queue; each frame then
                // reposts itself until done.
                post(containerAnimation);
            }
        }
    }

    /**
     * Copies only size, margins and gravity into fresh params, so in-place changes to a child's
     * params during animation cannot alter the stored baseline. Does nothing before the container
     * exists, and assumes each child holds FrameLayout params.
     */
    private void saveChildLayoutParams() {
        if (mContainerFrameLayout != null) {
            // Clearing first keeps the list's indices aligned with the container's current
            // children.
            mSavedChildLayoutParams.clear();
            int numberOfChildViews = mContainerFrameLayout.getChildCount();
            for (int i = 0; i < numberOfChildViews; i++) {
                FrameLayout.LayoutParams lp = (LayoutParams) mContainerFrameLayout.getChildAt(i).getLayoutParams();
                FrameLayout.LayoutParams saveLp = new LayoutParams(lp.width, lp.height);
                saveLp.leftMargin = lp.leftMargin;
                saveLp.topMargin = lp.topMargin;
                saveLp.rightMargin = lp.rightMargin;
                saveLp.bottomMargin = lp.bottomMargin;
                saveLp.gravity = lp.gravity;
                mSavedChildLayoutParams.add(saveLp);
            }
        }
    }

    private void initialize() {
        mSavedChildLayoutParams = new ArrayList<>();
        // Without this, getChildDrawingOrder is never consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * One zoom or rotation run. The constructor fixes the endpoints and per-millisecond rates.
     * Each run call advances by the real time since the previous frame, applies the sizes and the
     * angle, then reposts itself or finishes.
     */
    private class ContentBoxZoomAndRotationAnimation implements Runnable {

        private final double mDuration;
        private final boolean mDoOpenAnimation;
        private final boolean mStop;
        private final boolean mIncrease;
        private final int mFromHeight;
        private final int mFromWidth;
        private final int mToHeight;
        private final int mToWidth;
        private double mHeightStepPerMillisecond;
        private double mWidthStepPerMillisecond;
        private double mDegreeStepPerMillisecond;
        private double mCurrentHeight;
        private double mCurrentWidth;
        private double mPrevTimestamp = 0d;
        private boolean mDegreesIncrease;

        public ContentBoxZoomAndRotationAnimation(boolean doOpenAnimation,
                                                  int fromWidth,
                                                  int fromHeight,
                                                  int toWidth,
                                                  int toHeight) {
            mDoOpenAnimation = doOpenAnimation;
            // The rates below treat this as milliseconds, since they are multiplied by elapsed
            // wall-clock milliseconds.
            mDuration = mAnimationProperties.getDuration();
            mStop = false;

            if (doOpenAnimation) {
                mFromWidth = fromWidth;
                mFromHeight = fromHeight;
                mToWidth = toWidth;
                mToHeight = toHeight;
            } else {
                mFromWidth = toWidth;
                mFromHeight = toHeight;
                mToWidth = fromWidth;
                mToHeight = fromHeight;
            }

            mCurrentWidth = mFromWidth;
            mCurrentHeight = mFromHeight;

            // Only width sets the direction, and the same flag clamps height, so width and height
            // are taken to move the same way.
            mIncrease = mFromWidth < mToWidth;

            // The starting size is written into the existing params object without
            // setLayoutParams, so it applies when a layout next runs.
            FrameLayout.LayoutParams lp = (LayoutParams) mContainerFrameLayout.getLayoutParams();
            lp.width = (int) mCurrentWidth;
            lp.height = (int) mCurrentHeight;

            // Rates are linear. Opening a 400-wide box over 500 ms gives 0.8 px per ms, so a frame
            // 16 ms later reaches 12.8, written to the params as 12. With zero duration the rates
            // stay 0, and run jumps straight to the end values.
            if (mDuration != 0d) {
                mWidthStepPerMillisecond = ((double) mToWidth - mCurrentWidth) / mDuration;
                mHeightStepPerMillisecond = ((double) mToHeight - mCurrentHeight) / mDuration;
            }

            // Zoom keeps the angle at 0 with no rate; only rotation sets a start angle and a rate
            // below.
            mCurrentRotationDegrees = 0;
            mDegreeStepPerMillisecond = 0;

            if (mAnimationProperties.getType() == MagazinePageObject.ContentBoxTransition.rotation) {
                if (doOpenAnimation) {
                    mCurrentRotationDegrees = mAnimationProperties.getOpenStartDegrees();
                } else {
                    mCurrentRotationDegrees = mAnimationProperties.getCloseStartDegrees();
                }

                mContainerFrameLayout.setChildViewsRotation(-mCurrentRotationDegrees);

                if (mDuration != 0) {
                    if (doOpenAnimation) {
                        mDegreeStepPerMillisecond = ((double) mAnimationProperties.getOpenEndDegrees() - (double) mAnimationProperties.getOpenStartDegrees()) / mDuration;
                    } else {
                        mDegreeStepPerMillisecond = ((double) mAnimationProperties.getCloseEndDegrees() - (double) mAnimationProperties.getCloseStartDegrees()) / mDuration;
                    }
                }

                if (doOpenAnimation) {
                    // The direction is stored so that run can clamp an overshoot on whichever side
                    // the end angle lies.
                    mDegreesIncrease = mAnimationProperties.getOpenStartDegrees() < mAnimationProperties.getOpenEndDegrees();
                } else {
                    mDegreesIncrease = mAnimationProperties.getCloseStartDegrees() < mAnimationProperties.getCloseEndDegrees();
                }
            }

            invalidate();
        }

        @Override
        public void run() {
            if (mStop) return;

            double now = new Date().getTime();
            // On the first frame the previous timestamp is taken as now, so elapsed time is 0 and
            // nothing moves until the second frame.
            if (mPrevTimestamp == 0d)
                mPrevTimestamp = now;
            double elapsedMilliseconds = now - mPrevTimestamp;
            mPrevTimestamp = now;

            if (mDuration != 0d) {
                mCurrentWidth += (mWidthStepPerMillisecond * elapsedMilliseconds);
                mCurrentHeight += (mHeightStepPerMillisecond * elapsedMilliseconds);
                mCurrentRotationDegrees += (mDegreeStepPerMillisecond * elapsedMilliseconds);
            } else {
                mCurrentWidth = mToWidth;
                mCurrentHeight = mToHeight;
                if (mDoOpenAnimation) {
                    mCurrentRotationDegrees = mAnimationProperties.getOpenEndDegrees();
                } else {
                    mCurrentRotationDegrees = mAnimationProperties.getCloseEndDegrees();
                }
            }

            // Clamping stops overshoot from uneven frame gaps and leaves width and height exactly
            // equal to their targets, which the finish test below relies on.
            if ((mIncrease && mCurrentWidth > mToWidth) ||
                    (!mIncrease && mCurrentWidth < mToWidth)) {
                mCurrentWidth = mToWidth;
            }

            if ((mIncrease && mCurrentHeight > mToHeight) ||
                    (!mIncrease && mCurrentHeight < mToHeight)) {
                mCurrentHeight = mToHeight;
            }

            if (mDoOpenAnimation) {
                if ((mDegreesIncrease && mCurrentRotationDegrees > mAnimationProperties.getOpenEndDegrees()) ||
                        (!mDegreesIncrease && mCurrentRotationDegrees < mAnimationProperties.getOpenEndDegrees())) {
                    mCurrentRotationDegrees = mAnimationProperties.getOpenEndDegrees();
                }
            } else {
                if ((mDegreesIncrease && mCurrentRotationDegrees > mAnimationProperties.getCloseEndDegrees()) ||
                        (!mDegreesIncrease && mCurrentRotationDegrees < mAnimationProperties.getCloseEndDegrees())) {
                    mCurrentRotationDegrees = mAnimationProperties.getCloseEndDegrees();
                }
            }

            mContainerFrameLayout.setChildViewsRotation(-mCurrentRotationDegrees);

            FrameLayout.LayoutParams lpParent = (LayoutParams) mContainerFrameLayout.getLayoutParams();
            lpParent.width = (int) mCurrentWidth;
            lpParent.height = (int) mCurrentHeight;

            // The result of updateParentLayoutParams, given the start, end and current sizes, is
            // what gets applied to the container.
            lpParent = mAnimationProperties.updateParentLayoutParams(lpParent,
                    mFromWidth,
                    mToWidth,
                    mCurrentWidth,
                    mFromHeight,
                    mToHeight,
                    mCurrentHeight,
                    mDoOpenAnimation);

            mContainerFrameLayout.setLayoutParams(lpParent);

            int numberOfChildViews = mContainerFrameLayout.getChildCount();
            for (int i = 0; i < numberOfChildViews; i++) {
                View childView = mContainerFrameLayout.getChildAt(i);
                FrameLayout.LayoutParams lpChild = (LayoutParams) childView.getLayoutParams();
                // Each child is updated from the container's params and from its snapshot at the
                // same index. When the snapshot has fewer entries than there are children, that
                // child's params are applied unchanged.
                try {
                    lpChild = mAnimationProperties.updateChildLayoutParams(lpChild, lpParent, mSavedChildLayoutParams.get(i));
                } catch (IndexOutOfBoundsException ioobe) {
                }
                childView.setLayoutParams(lpChild);
            }

            invalidate();

            // Both dimensions must reach their targets exactly. The angle then returns to 0 on
            // this layout and on the container before the finish hook runs. Otherwise the frame
            // reposts itself for the next pass of the UI queue.
            if (mCurrentWidth == mToWidth && mCurrentHeight == mToHeight) {
                mCurrentRotationDegrees = 0;
                mContainerFrameLayout.setChildViewsRotation(0);
                invalidate();
                onAnimationFinished(mDoOpenAnimation);
            } else {
                post(this);
            }
        }
    }
}
