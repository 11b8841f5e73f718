/*
 * Fades the content box in or out with an alpha animation for any subtype, with no rotation and no
 * layout change.
 */
package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public class FadeAnimationProperties extends AnimationProperties {

    public FadeAnimationProperties() {
        super(MagazinePageObject.ContentBoxTransition.fade, MagazinePageObject.ContentBoxTransitionDirection.none);
    }

    /**
     * openToClose true builds the fade-in from alpha 0 to 1, and false builds the fade-out from 1
     * to 0. setFillAfter keeps the final alpha after the 400 ms run, so a faded-out box stays
     * invisible instead of snapping back. The offset and size arguments are not read.
     */
    public Animation getAnimation(boolean openToClose, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom, int normalWidth, int normalHeight) {
        AlphaAnimation animation;
        if(openToClose) {
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new AlphaAnimation(1f, 0f);
        }
        animation.setFillAfter(true);
        animation.setDuration((long) getDuration());

        return animation;
    }

    /**
     * All four angles are 0, so no rotation is applied when opening or closing.
     */
    @Override
    public float getOpenStartDegrees() {
        return 0;
    }

    @Override
    public float getOpenEndDegrees() {
        return 0;
    }

    @Override
    public float getCloseStartDegrees() {
        return 0;
    }

    @Override
    public float getCloseEndDegrees() {
        return 0;
    }

    @Override
    public double getDuration() {
        return ANIMATION_DURATION;
    }

    /**
     * Returns null instead of the passed params and leaves lpParent unchanged, so callers get no
     * layout object back from either layout hook.
     */
    @Override
    public FrameLayout.LayoutParams updateParentLayoutParams(FrameLayout.LayoutParams lpParent, int normalWidth,
                                                                   int flippedWidth, double ratioWidth,
                                                                   int normalHeight, int flippedHeight,
                                                                   double ratioHeight, boolean isFlipped) {
        return null;
    }

    @Override
    public FrameLayout.LayoutParams updateChildLayoutParams(FrameLayout.LayoutParams lpChild, FrameLayout.LayoutParams lpNormal,
                                                                  FrameLayout.LayoutParams lpFlipped) {
        return null;
    }

}
