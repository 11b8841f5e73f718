/*
 * Drives one ProgressBar from three load counters (left page, right page and outer objects) and
 * fades the bar in and out. Each update method records its source's total once per reset cycle and
 * replaces its loaded count. updateProgress then combines the sources, leaving out the hidden page
 * in portrait, and schedules a delayed check that fades the bar out once it is full. Nothing is
 * written to the bar while it is not marked visible, so show must be called before progress
 * appears.
 */
package com.zenratra.keosklib.viewer.loadprogress;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

public class LoadProgressHandler
{
    /**
     * Message code for the delayed check that hides the bar, but only if its progress has reached
     * its maximum.
     */
    private static final int HIDE_ANIMATION = 1;

    private ProgressBar mProgressBar;

    private int mLeftTotalObjects;
    private int mRightTotalObjects;
    private int mOuterTotalObjects;

    private int mLeftLoadedObjects;
    private int mRightLoadedObjects;
    private int mOuterLoadedObjects;

    private boolean mLeftTotalObjectsReceived = false;
    private boolean mRightTotalObjectsReceived = false;
    private boolean mOuterTotalObjectsReceived = false;

    /**
     * True until the first total arrives after a reset; while it is set, the bar shows a
     * placeholder of 1 out of 10.
     */
    private boolean mProgressReset = true;

    private boolean mVisible = false;
    private boolean mPortrait;
    private boolean mRightPageVisible;

    private AlphaAnimation mShowAnimation;
    private AlphaAnimation mHideAnimation;

    /**
     * Bound to the constructing thread's looper, so the delayed hide checks run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == HIDE_ANIMATION)
            {
                if(mProgressBar.getProgress() == mProgressBar.getMax())
                {
                    hide();
                }
            }
        }
    };

    public LoadProgressHandler(ProgressBar progressBar)
    {
        mProgressBar = progressBar;

        // A zero-length fade to transparent, kept by fillAfter, so the bar starts out invisible
        // while mVisible is false.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(0);
        alpha.setFillAfter(true);

        mProgressBar.startAnimation(alpha);
    }

    public void updateLeftProgress(int loadedObjects, int totalObjects)
    {
        // The total is added only on the first call after a reset, and later totals are ignored.
        // The loaded count is replaced on each call, not summed.
        if(!mLeftTotalObjectsReceived)
        {
            mLeftTotalObjectsReceived = true;
            mLeftTotalObjects += totalObjects;
            mProgressReset = false;
        }

        mLeftLoadedObjects = loadedObjects;
        updateProgress();
    }

    public void updateRightProgress(int loadedObjects, int totalObjects)
    {
        if(!mRightTotalObjectsReceived)
        {
            mRightTotalObjectsReceived = true;
            mRightTotalObjects += totalObjects;
            mProgressReset = false;
        }
        mRightLoadedObjects = loadedObjects;
        updateProgress();
    }

    public void updateOuterObjectsProgress(int loadedObjects, int totalObjects)
    {
        if(!mOuterTotalObjectsReceived)
        {
            mOuterTotalObjectsReceived = true;
            mOuterTotalObjects += totalObjects;
            mProgressReset = false;
        }
        mOuterLoadedObjects = loadedObjects;
        updateProgress();
    }

    public void setIsInPortrait(boolean inPortrait)
    {
        if(mPortrait != inPortrait)
        {
            mPortrait = inPortrait;
            updateProgress();
        }
    }

    public void setRightPageVisible(boolean isRightPageVisible)
    {
        if(mRightPageVisible != isRightPageVisible)
        {
            mRightPageVisible = isRightPageVisible;
            updateProgress();
        }
    }

    public void show()
    {
        if(mProgressBar == null || mVisible)
        {
            return;
        }

        if(mShowAnimation == null)
        {
            mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
            mShowAnimation.setDuration(0);
            mShowAnimation.setFillAfter(true);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mVisible = true;
                    updateProgress();
                }
            });
        }
        // mVisible is set before the zero-length animation ends so that repeated show calls return
        // early. The end listener then pushes the current counts to the bar.
        mProgressBar.startAnimation(mShowAnimation);
        mVisible = true;
        mHandler.removeMessages(HIDE_ANIMATION);
        // If no update arrives within a second and the bar is already full, it fades out.
        mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1000);
    }

    public void hide()
    {
        if(mProgressBar == null || !mVisible)
        {
            return;
        }

        if(mHideAnimation == null)
        {
            mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
            mHideAnimation.setDuration(300);
            mHideAnimation.setFillAfter(true);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mVisible = false;
                }
            });
        }
        // mVisible stays true through the 300 ms fade and turns false only in the listener, so
        // updates during the fade still reach the bar.
        mProgressBar.startAnimation(mHideAnimation);
    }

    public void reset()
    {
        mLeftTotalObjectsReceived = false;
        mRightTotalObjectsReceived = false;
        mOuterTotalObjectsReceived = false;
        mLeftLoadedObjects = 0;
        mRightLoadedObjects = 0;
        mOuterLoadedObjects = 0;
        mLeftTotalObjects = 0;
        mRightTotalObjects = 0;
        mOuterTotalObjects = 0;
        // Returns to the placeholder state until a source reports its total again.
        mProgressReset = true;

        updateProgress();
    }

    private void updateProgress()
    {
        if(mProgressBar == null || !mVisible)
        {
            return;
        }

        if(mProgressReset)
        {
            mProgressBar.setMax(10);
            mProgressBar.setProgress(1);
        }
        else
        {
            int totalObjects = mLeftTotalObjects + mRightTotalObjects + mOuterTotalObjects;
            int loadedObjects = mLeftLoadedObjects + mRightLoadedObjects + mOuterLoadedObjects;

            if(mPortrait)
            {
                // In portrait only one page shows, so the other page's counts are removed.
                // Example: totals of left 4, right 6 and outer 2 with the right page visible give
                // a maximum of 12 - 4 = 8.
                totalObjects -= mRightPageVisible ? mLeftTotalObjects : mRightTotalObjects;
                loadedObjects -= mRightPageVisible ? mLeftLoadedObjects : mRightLoadedObjects;
            }

            mProgressBar.setMax(totalObjects);
            mProgressBar.setProgress(loadedObjects);
        }

        // Each update restarts the 500 ms wait, and the bar fades only if it is full once that
        // time passes with no further update.
        mHandler.removeMessages(HIDE_ANIMATION);
        mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 500);
    }
}
