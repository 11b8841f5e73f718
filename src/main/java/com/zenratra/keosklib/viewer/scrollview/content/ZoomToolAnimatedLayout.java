/*
 * Animates four edge strips, found by id, so that they frame a scaled image of the given size on
 * the screen. The space left for the image is the screen height minus the footer.
 */
package com.zenratra.keosklib.viewer.scrollview.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.util.Util;

public class ZoomToolAnimatedLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 500;

    /**
     * Where the previous call left each strip, used as the start of the next animation; on the
     * first call every strip starts from 0.
     */
    float mLastLeft = 0, mLastTop = 0;
    float mLastRight = 0, mLastBottom = 0;

    public ZoomToolAnimatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation(float scaledImgWidth, float scaledImgHeight, float paddingOverWidth,
                               float paddingOverHeight, int footerHeightPixel) {

        LinearLayout left = (LinearLayout) findViewById(R.id.zoomtool_animation_layout_left);
        LinearLayout right = (LinearLayout) findViewById(R.id.zoomtool_animation_layout_right);
        LinearLayout top = (LinearLayout) findViewById(R.id.zoomtool_animation_layout_top);
        LinearLayout bot = (LinearLayout) findViewById(R.id.zoomtool_animation_layout_bottom);

        float left_offset, right_offset, top_offset, bot_offset;

        // The aspect ratios decide which direction has empty space. Example: screen 1000 by 800
        // after the footer and image 500 by 200 give width ratio 2 and height ratio 4, so the
        // image fills the width and gaps remain above and below.
        float screenHeight = Util.getScreenHeight(getContext(), true) - footerHeightPixel;
        float screenWidth = Util.getScreenWidth(getContext(), true);
        float ratio_width = screenWidth / scaledImgWidth;
        float ratio_height = (screenHeight) / (scaledImgHeight);

        // A smaller width ratio means the image fills the width, so the left and right strips are
        // pushed a full screen width away and only the top and bottom strips frame the image.
        if (ratio_width < ratio_height)
        {
            // not full screen height
            left_offset = Util.getScreenWidth(getContext(), true);
            right_offset = Util.getScreenWidth(getContext(), true);
            // Half of the screen plus image height puts the strip at the image's edge measured
            // from the centre. In the example, (800 + 200) / 2 = 500, shifted by the padding.
            top_offset = ((screenHeight + scaledImgHeight) / 2) - paddingOverWidth;
            bot_offset = ((screenHeight + scaledImgHeight) / 2) + paddingOverWidth;
        }
        else
        {
            // not full screen width
            left_offset = ((Util.getScreenWidth(getContext(), true) + scaledImgWidth) / 2) - paddingOverHeight;
            right_offset = ((Util.getScreenWidth(getContext(), true) + scaledImgWidth) / 2) + paddingOverHeight;
            top_offset = screenHeight;
            bot_offset = screenHeight;
        }

        TranslateAnimation leftAnimation = null;
        TranslateAnimation rightAnimation = null;
        TranslateAnimation topAnimation = null;
        TranslateAnimation bottomAnimation = null;
        left_offset = -left_offset; // we calculated a distance but we want a shift in animation to opposite direction!
        top_offset = -top_offset; // we calculated a distance but we want a shift in animation to opposite direction!
        // X and Y are handled separately: the left and right strips move only horizontally, and
        // the top and bottom strips only vertically.
        leftAnimation = getTranslateAnimation(mLastLeft, 0, left_offset, 0);
        rightAnimation = getTranslateAnimation(mLastRight, 0, right_offset, 0);
        topAnimation = getTranslateAnimation(0, mLastTop, 0, top_offset);
        bottomAnimation = getTranslateAnimation(0, mLastBottom, 0, bot_offset);

        // These are stored even when the strips are not found below, so the next call starts from
        // these values.
        mLastLeft = left_offset;
        mLastRight = right_offset;
        mLastTop = top_offset;
        mLastBottom = bot_offset;

        // Only the left strip is checked before all four are used.
        if (left != null)
        {
            left.setAnimation(leftAnimation);
            right.setAnimation(rightAnimation);
            top.setAnimation(topAnimation);
            bot.setAnimation(bottomAnimation);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(bottomAnimation);
            animationSet.addAnimation(topAnimation);
            animationSet.addAnimation(rightAnimation);
            animationSet.addAnimation(leftAnimation);
            animationSet.start();
        }
    }


    /**
     * Arguments are given as x then y for each point and reordered into the from-x, to-x, from-y,
     * to-y order that TranslateAnimation takes. Fill-after keeps each strip at its end position
     * once the animation finishes.
     */
    public TranslateAnimation getTranslateAnimation(float from_x, float from_y, float to_x, float to_y) {
        TranslateAnimation ta = new TranslateAnimation(from_x, to_x, from_y, to_y);
        ta.setDuration(ANIMATION_DURATION);
        ta.setFillAfter(true);
        return ta;
    }
}
