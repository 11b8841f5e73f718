/*
 * Base type for loading indicators: a RelativeLayout that subclasses fill with their own child
 * views and drive through the two abstract methods below.
 */
package com.zenratra.keosklib.util.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractLoadingAnimation extends RelativeLayout{

    public AbstractLoadingAnimation(Context context) {
        super(context);
    }

    public AbstractLoadingAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractLoadingAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractLoadingAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Callers start the indicator here and end it with stopAnimation; each subclass decides what
     * starting and stopping do to its views.
     */
    public abstract void startAnimation();

    public abstract void stopAnimation();

}
