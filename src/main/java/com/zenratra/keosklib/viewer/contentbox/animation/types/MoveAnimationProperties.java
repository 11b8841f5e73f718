/*
 * Moves the content box in or out along one axis with a translate animation whose direction comes
 * from the corner subtype. Opening and closing use the same side, so the box leaves the way it
 * came in. Distances come from the offset and size arguments and are pixels measured from the
 * box's laid-out position. RELATIVE_TO_SELF with 0 means that laid-out position itself. No
 * rotation or layout change is made.
 */
package com.zenratra.keosklib.viewer.contentbox.animation.types;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public class MoveAnimationProperties extends AnimationProperties {

    public MoveAnimationProperties(MagazinePageObject.ContentBoxTransitionDirection subtype) {
        super(MagazinePageObject.ContentBoxTransition.move, subtype);
    }

    /**
     * A subtype other than tl, tr, bl or br gets an animation that does not move the box.
     */
    public Animation getAnimation(boolean openToClose, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom, int normalWidth, int normalHeight) {
        // Stays null only until the switch, and the default branch also assigns it, so the calls
        // after the switch always have an object.
        TranslateAnimation animation = null;

        switch(mSubtype) {
            // tl moves vertically only. With offsetTop 100 and offsetBottom 300, the start (on
            // open) or end (on close) is -400 px, which is 400 px above where the box is laid out.
            case tl:
                if(openToClose) {
                    // from off screen above to center top in parent
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, -offsetBottom - offsetTop, // offscreen above
                            Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    // from center top in parent to off screen above
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, -offsetBottom - offsetTop); // offscreen above
                }
                break;
            // tr moves horizontally only, by normalWidth. With normalWidth 1024, the box enters
            // from 1024 px to its right or leaves to that point.
            case tr:
                if(openToClose) {
                    // from off screen right to center top in parent
                    animation = new TranslateAnimation(
                            Animation.ABSOLUTE, normalWidth,// offscreen right
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    // from center top in parent to off screen right
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, normalWidth, // offscreen right
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                }
                break;
            // bl mirrors tl on the vertical axis but uses normalHeight. With normalHeight 768, the
            // start or end is 768 px below the laid-out position.
            case bl:
                if(openToClose) {
                    // from off screen below to center bottom in parent
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, normalHeight, // offscreen below
                            Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    // from center bottom in parent to off screen below
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, normalHeight); // offscreen below
                }
                break;
            // br moves horizontally to the left by the sum of offsetRight and offsetLeft. For
            // example, 200 and 50 give -250 px.
            case br:
                if(openToClose) {
                    // from off screen left to center bottom in parent
                    animation = new TranslateAnimation(
                            Animation.ABSOLUTE, -offsetRight - offsetLeft,// offscreen left
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                } else {
                    // from center bottom in parent to off screen left
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, -offsetRight - offsetLeft, // offscreen left
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                }
                break;
            // Uses the float constructor with all four deltas 0, which keeps the calls below valid
            // and still runs for the full duration.
            default:
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
                break;
        }

        // fillAfter holds the final translation after the run, so a closed box stays off to the
        // side instead of returning to its place. The 400 ms double is cast to long milliseconds.
        animation.setFillAfter(true);
        animation.setDuration((long) getDuration());

        return animation;
    }

    /**
     * Move has no rotation, so each of the four angle getters returns 0.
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
     * Both layout hooks return null and leave the passed params untouched, because the movement
     * comes only from the animation.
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
