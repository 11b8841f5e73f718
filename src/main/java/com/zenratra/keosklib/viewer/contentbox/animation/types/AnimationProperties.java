/*
 * Describes how a content box transition is played. Each subclass answers, for its transition kind
 * and corner subtype, which view Animation to run, which rotation angles to use when opening and
 * closing, how long the transition lasts, and how to reposition the parent and child layout
 * params. getInstance picks the subclass from the transition kind. The kind and subtype are fixed
 * at construction, and every method only reads them.
 */
package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public abstract class AnimationProperties {
    /**
     * Kept as a double; subclasses cast it to long for setDuration, so 400 becomes a 400 ms run.
     */
    protected static final double ANIMATION_DURATION = 400;

    protected MagazinePageObject.ContentBoxTransition mType;
    protected MagazinePageObject.ContentBoxTransitionDirection mSubtype;

    public AnimationProperties(MagazinePageObject.ContentBoxTransition type,
                               MagazinePageObject.ContentBoxTransitionDirection subtype) {
        mType = type;
        mSubtype = subtype;
    }

    public abstract FrameLayout.LayoutParams updateParentLayoutParams(FrameLayout.LayoutParams lpParent, int normalWidth,
                                                                            int flippedWidth, double ratioWidth,
                                                                            int normalHeight, int flippedHeight,
                                                                            double ratioHeight, boolean isFlipped);

    public abstract FrameLayout.LayoutParams updateChildLayoutParams(FrameLayout.LayoutParams lpChild, FrameLayout.LayoutParams lpNormal,
                                                                        FrameLayout.LayoutParams lpFlipped);

    public abstract Animation getAnimation(boolean openToClose, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom, int normalWidth, int normalHeight);

    public abstract float getOpenStartDegrees();

    public abstract float getOpenEndDegrees();

    public abstract float getCloseStartDegrees();

    public abstract float getCloseEndDegrees();

    public abstract double getDuration();

    /**
     * Maps each of the six transition kinds to its subclass, and fade drops the subtype and always
     * records none. A kind without a case returns null. A null type throws NullPointerException
     * from the enum switch, so callers must pass a non-null kind.
     */
    public static AnimationProperties getInstance(MagazinePageObject.ContentBoxTransition type,
                                         MagazinePageObject.ContentBoxTransitionDirection subtype) {
        switch(type) {
            case zoom:
                return new ZoomAnimationProperties(subtype);
            case rotation:
                return new RotationAnimationProperties(subtype);
            case fade:
                return new FadeAnimationProperties();
            case move:
                return new MoveAnimationProperties(subtype);
            case slide:
                return new SlideAnimationProperties(subtype);
            case show:
                return new ShowAnimationProperties(subtype);
        }
        return null;
    }

    public MagazinePageObject.ContentBoxTransition getType() {
        return mType;
    }

    public MagazinePageObject.ContentBoxTransitionDirection getSubtype() {
        return mSubtype;
    }
}
