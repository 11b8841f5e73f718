/*
 * Turns the content box in and out by a quarter turn without any view Animation. Callers read the
 * angles from the degree getters. The layout hooks centre the box's scaled size within the normal
 * or flipped area and shift the child by the difference between the two placements.
 */
package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public class RotationAnimationProperties extends AnimationProperties {

    public RotationAnimationProperties(MagazinePageObject.ContentBoxTransitionDirection subtype) {
        super(MagazinePageObject.ContentBoxTransition.rotation, subtype);
    }

    /**
     * Opening starts a quarter turn away and ends at 0. tl and bl start at 90, tr and br start at
     * -90, and any other subtype starts at 0, which gives no rotation.
     */
    @Override
    public float getOpenStartDegrees() {
        float rotationOpenDegreesStart = 0f;
        switch(mSubtype) {
            case tl:
            case bl:
                rotationOpenDegreesStart = 90f;
                break;
            case br:
            case tr:
                rotationOpenDegreesStart = -90f;
                break;
        }
        return rotationOpenDegreesStart;
    }

    @Override
    public float getOpenEndDegrees() {
        return 0;
    }

    @Override
    public float getCloseStartDegrees() {
        return 0;
    }

    /**
     * Closing keeps turning the same way opening did: tl and bl go 90 to 0 to -90, and tr and br
     * go -90 to 0 to 90. Any other subtype ends at 0.
     */
    @Override
    public float getCloseEndDegrees() {
        float rotationCloseDegreesEnd = 0f;
        switch(mSubtype) {
            case tl:
            case bl:
                rotationCloseDegreesEnd = -90f;
                break;
            case br:
            case tr:
                rotationCloseDegreesEnd = 90f;
                break;
        }
        return rotationCloseDegreesEnd;
    }

    @Override
    public double getDuration() {
        return ANIMATION_DURATION;
    }

    @Override
    public FrameLayout.LayoutParams updateParentLayoutParams(FrameLayout.LayoutParams lpParent,
                                                                   int normalWidth, int flippedWidth, double ratioWidth,
                                                                   int normalHeight, int flippedHeight, double ratioHeight,
                                                                   boolean isFlipped) {
        // Centres a box of ratioWidth by ratioHeight inside the chosen area. For example,
        // flippedWidth 800 and ratioWidth 500.6 give (800 - 500.6) / 2 = 149.7, which the int cast
        // truncates to a leftMargin of 149. lpParent itself is changed and returned.
        if(isFlipped) {
            lpParent.leftMargin = (int) ((flippedWidth - ratioWidth) / 2);
            lpParent.topMargin = (int) ((flippedHeight - ratioHeight) / 2);
        } else {
            lpParent.leftMargin = (int) ((normalWidth - ratioWidth) / 2);
            lpParent.topMargin = (int) ((normalHeight - ratioHeight) / 2);
        }
        return lpParent;
    }

    @Override
    public FrameLayout.LayoutParams updateChildLayoutParams(FrameLayout.LayoutParams lpChild, FrameLayout.LayoutParams lpNormal,
                                                                  FrameLayout.LayoutParams lpFlipped) {
        // Offsets the child by how far the flipped placement sits from the normal one. For
        // example, a flipped leftMargin of 149 and a normal leftMargin of 49 give the child a
        // leftMargin of 100.
        lpChild.leftMargin = lpFlipped.leftMargin - lpNormal.leftMargin;
        lpChild.topMargin = lpFlipped.topMargin - lpNormal.topMargin;
        return lpChild;
    }

    public Animation getAnimation(boolean openToClose,
                                  int offsetLeft, int offsetTop, int offsetRight, int offsetBottom,
                                  int normalWidth, int normalHeight) {
        // no view animation, the rotation is described by the degree getters
        return null;
    }

}
