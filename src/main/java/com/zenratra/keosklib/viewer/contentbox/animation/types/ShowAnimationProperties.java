/*
 * Shows or hides the content box with a zero-length alpha animation, with no rotation and no
 * layout change.
 */
package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public class ShowAnimationProperties extends AnimationProperties {

    /**
     * The subtype is stored, but none of this class's own methods read it.
     */
    public ShowAnimationProperties(MagazinePageObject.ContentBoxTransitionDirection subtype) {
        super(MagazinePageObject.ContentBoxTransition.show, subtype);
    }

    /**
     * openToClose true goes from alpha 0 to 1, and false goes from 1 to 0. Because getDuration is
     * 0, there is no gradual phase, and setFillAfter keeps the final alpha so a hidden box stays
     * hidden.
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

    /**
     * Unlike the shared 400 ms, 0 here makes the animation end as soon as it starts.
     */
    @Override
    public double getDuration() {
        return 0;
    }

    /**
     * Returns null and leaves lpParent untouched, and the child hook below does the same.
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
