/*
 * Zooms the content box by changing layout params instead of running an Animation. The parent hook
 * pins a box of ratioWidth by ratioHeight to the corner named by the subtype, within the normal or
 * flipped area. The child hook then offsets the child by the matching per-axis margin differences.
 * No rotation is used.
 */
package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public class ZoomAnimationProperties extends AnimationProperties {

    public ZoomAnimationProperties(MagazinePageObject.ContentBoxTransitionDirection subtype) {
        super(MagazinePageObject.ContentBoxTransition.zoom, subtype);
    }

    @Override
    public FrameLayout.LayoutParams updateParentLayoutParams(FrameLayout.LayoutParams lpParent, int normalWidth,
                                                                   int flippedWidth, double ratioWidth,
                                                                   int normalHeight, int flippedHeight,
                                                                   double ratioHeight, boolean isFlipped) {

        // tl and any other subtype leave lpParent's margins as they were passed in. bl aligns the
        // bottom edge, tr aligns the right edge, and br aligns both. For example, normalHeight 768
        // and ratioHeight 500.4 give a topMargin of (int) 267.6 = 267.
        switch(mSubtype) {
            case bl:
                if(isFlipped) {
                    lpParent.topMargin = (int) (flippedHeight - ratioHeight);
                } else {
                    lpParent.topMargin = (int) (normalHeight - ratioHeight);
                }
                break;
            case tr:
                if(isFlipped) {
                    lpParent.leftMargin = (int) (flippedWidth - ratioWidth);
                } else {
                    lpParent.leftMargin = (int) (normalWidth - ratioWidth);
                }
                break;
            case br:
                if(isFlipped) {
                    lpParent.leftMargin = (int) (flippedWidth - ratioWidth);
                    lpParent.topMargin = (int) (flippedHeight - ratioHeight);
                } else {
                    lpParent.leftMargin = (int) (normalWidth - ratioWidth);
                    lpParent.topMargin = (int) (normalHeight - ratioHeight);
                }
                break;
        }
        return lpParent;
    }

    @Override
    public FrameLayout.LayoutParams updateChildLayoutParams(FrameLayout.LayoutParams lpChild, FrameLayout.LayoutParams lpNormal,
                                                                  FrameLayout.LayoutParams lpFlipped) {
        // Changes only the axes the parent hook moved for this subtype: bl adjusts topMargin, tr
        // adjusts leftMargin, and br adjusts both. For example, a flipped topMargin of 267 minus a
        // normal topMargin of 67 gives 200. Other subtypes return lpChild unchanged.
        switch(mSubtype) {
            case bl:
                lpChild.topMargin = lpFlipped.topMargin - lpNormal.topMargin;
                break;
            case tr:
                lpChild.leftMargin = lpFlipped.leftMargin - lpNormal.leftMargin;
                break;
            case br:
                lpChild.leftMargin = lpFlipped.leftMargin - lpNormal.leftMargin;
                lpChild.topMargin = lpFlipped.topMargin - lpNormal.topMargin;
                break;
        }
        return lpChild;
    }

    public Animation getAnimation(boolean openToClose,
                                  int offsetLeft, int offsetTop, int offsetRight, int offsetBottom,
                                  int normalWidth, int normalHeight) {

        // no animation is used, just changing layout params
        return null;
    }

    /**
     * Zoom uses no rotation, so all four angles are 0, while getDuration still reports 400 ms.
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
}
