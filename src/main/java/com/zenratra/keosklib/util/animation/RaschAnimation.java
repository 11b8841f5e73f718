/*
 * Draws a looping loading bar of six shaded strips that slide in from the left, settle at the
 * centre of a 600 dp wide container, then accelerate out to the right. init builds the container
 * and works out how far the strip group must travel, while createViews and createAnimations fill
 * three lists indexed by strip. animateViewsIn chains each strip's in and out animations through
 * listeners. The shared flag canAnimate makes pending callbacks stop once stopAnimation runs, and
 * mAnimationCount holds back the next round until all six strips have left.
 */
package com.zenratra.keosklib.util.animation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zenratra.keosklib.R;

import java.util.ArrayList;

public class RaschAnimation extends AbstractLoadingAnimation {

    /**
     * Index i in these three lists refers to the same strip; animateViewsIn needs equal sizes,
     * which startAnimation keeps by rebuilding views and animations together.
     */
    ArrayList<View> mViews = new ArrayList<View>();
    ArrayList<Animation> mAnimationsIn = new ArrayList<Animation>();
    ArrayList<Animation> mAnimationsOut = new ArrayList<Animation>();

    boolean canAnimate;

    /**
     * Holds the six strips; it is 600 dp wide, and its 6 dp top and bottom padding leaves the
     * strips 30 - 2 × 6 = 18 dp tall.
     */
    RelativeLayout mContainer;
    // sizes of the separations
    int[] sizes = {45,44,14,84,26,32};
    // initial X should be proportional to the container
    int[] initialX = {230,180,160,70,38,0};

    /**
     * Fraction of the container width the strip group covers: strip 0 ends furthest right, at 230
     * + 45 = 275 dp, so this is about 275 / 600 ≈ 0.458.
     */
    float mViewsPercent;
    /**
     * Counts strips whose out animation ended in the current round, and goes back to 0 when the
     * sixth one finishes.
     */
    int mAnimationCount = 0;
    DisplayMetrics mMetrics;

    public RaschAnimation(Context context) {
        super(context);
        // Must be set before init, because dpToPx reads these metrics.
        mMetrics = getContext().getResources().getDisplayMetrics();
        init();
    }

    public RaschAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetrics = getContext().getResources().getDisplayMetrics();
        init();
    }

    public RaschAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMetrics = getContext().getResources().getDisplayMetrics();
        init();
    }

    void init()
    {
        mContainer = new RelativeLayout(getContext());
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = dpToPx(6);

        setBackgroundColor(Color.TRANSPARENT);

        int screenWidth = mMetrics.widthPixels;

        LayoutParams params = new LayoutParams(dpToPx(600), dpToPx(30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        // Centres the container horizontally on the screen; on screens narrower than 600 dp this
        // margin is negative.
        params.leftMargin = (screenWidth - params.width)/2;
        mContainer.setLayoutParams(params);
        mContainer.setPadding(0, padding, 0, padding);

        // 100 is the 100%
        mViewsPercent = (dpToPx(initialX[0] + sizes[0]) * 100f / params.width) / 100f;

        createViews();

        createAnimations();

        addView(mContainer);
    }

    int dpToPx(int dp)
    {
        // Rounds to whole pixels; for example, 6 dp at a density of 2 gives 12 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mMetrics));
    }

    void createViews()
    {
        // Clearing first lets startAnimation rebuild the strips after stopAnimation emptied
        // everything, without duplicates.
        mViews.clear();
        mContainer.removeAllViews();
        for(int i=0; i<sizes.length; i++)
        {
            LayoutParams params = new LayoutParams(dpToPx(sizes[i]), LayoutParams.MATCH_PARENT);
            params.leftMargin = dpToPx(initialX[i]);
            View separation = new View(getContext());
            separation.setBackgroundResource(R.drawable.rasch_shadow);
            separation.setVisibility(INVISIBLE);
            separation.setLayoutParams(params);
            mViews.add(separation);
            mContainer.addView(separation);
        }

    }

    void createAnimations()
    {
        mAnimationsIn.clear();
        mAnimationsOut.clear();
        for(int i=0; i<mViews.size(); i++)
        {
            AnimationSet setIn = new AnimationSet(true);
            AnimationSet setOut = new AnimationSet(true);

            // Fractions are of the container width. The group starts half a width to the left and
            // ends at 0.5 - 0.458 / 2 ≈ 0.271, which shifts the 0–275 dp group to about
            // 162.5–437.5 dp, centred in the 600 dp container.
            TranslateAnimation animIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.5f - (mViewsPercent / 2f),
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);

            // Leaves from that centred position and moves one full container width to the right,
            // out of view.
            TranslateAnimation animOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.5f - (mViewsPercent / 2f),
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);

            AlphaAnimation alphaInAnn = new AlphaAnimation(0f, 1f);
            AlphaAnimation alphaOutAnn = new AlphaAnimation(1f, 0f);

            // Staggers entry by 35 ms per strip, so strip 5 begins 175 ms after strip 0; the 200
            // ms offsets delay the exit move and the fade-out.
            animIn.setStartOffset(i*35);
            animOut.setStartOffset(200);
            alphaOutAnn.setStartOffset(200);

            setIn.addAnimation(animIn);
            setIn.addAnimation(alphaInAnn);
            setIn.setFillAfter(true);

            setOut.addAnimation(animOut);
            setOut.addAnimation(alphaOutAnn);
            setOut.setFillAfter(true);


            // Set on the AnimationSet, this 750 ms duration applies to each child animation.
            setIn.setDuration(750);
            setOut.setDuration(750);
            setOut.setInterpolator(new AccelerateInterpolator());

            mAnimationsIn.add(setIn);
            mAnimationsOut.add(setOut);
        }
    }

    @Override
    public void stopAnimation() {
        // With the flag cleared, the listeners in animateViewsIn return early, so no further round
        // is scheduled.
        canAnimate = false;
        mAnimationsIn.clear();
        mAnimationsOut.clear();
        mViews.clear();
        try {
            mContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startAnimation() {
        // Ignores a second start while running; views and animations are rebuilt because
        // stopAnimation cleared them.
        if(!canAnimate)
        {
            createViews();
            createAnimations();
            canAnimate = true;
            animateViewsIn();
        }
    }

    public void animateViewsIn()
    {
        if(!canAnimate)
            return;

        for(int i=0; i<mViews.size(); i++)
        {
            final View view = mViews.get(i);

            view.clearAnimation();
            Animation in = mAnimationsIn.get(i);
            final Animation out = mAnimationsOut.get(i);

            in.reset();
            out.reset();

            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(!canAnimate)
                        return;

                    // After a 100 ms pause, the strip is hidden and counted. The sixth completion,
                    // when the count already equals size - 1, starts the next round and resets the
                    // count.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // clear animation
                            view.clearAnimation();
                            view.setVisibility(INVISIBLE);

                            if(mAnimationCount == mViews.size()-1)
                            {
                                if(canAnimate)
                                    animateViewsIn();
                                mAnimationCount = 0;
                            }
                            else
                                mAnimationCount++;
                        }
                    }, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(!canAnimate)
                        return;
                    // The swap to the out animation is posted so that it runs after this end
                    // callback has returned.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.clearAnimation();
                            view.setAnimation(out);
                            out.startNow();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.setAnimation(in);
            in.startNow();

        }
    }

}
