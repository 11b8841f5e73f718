/*
 * Shows a frame-by-frame loading indicator. Each constructor inflates a layout holding one
 * ImageView and adds it as this view's child, and the start and stop methods run the frame
 * animation set as that image's background.
 */
package com.zenratra.keosklib.util.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratra.keosklib.R;

public class DefaultAnimation extends AbstractLoadingAnimation {

    private ImageView mImageView;
    private RelativeLayout mContainer;

    public DefaultAnimation(Context context) {
        super(context);
        init(context);
    }

    public DefaultAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DefaultAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void startAnimation() {
        // The image is null only if the lookup in init found no matching view; starting then does
        // nothing.
        if(null == mImageView){
            return;
        }
        // The cast needs the layout to give the image an AnimationDrawable background; any other
        // drawable throws ClassCastException here.
        AnimationDrawable anim = (AnimationDrawable) mImageView.getBackground();
        anim.start();
    }

    @Override
    public void stopAnimation() {
        if(null == mImageView){
            return;
        }
        AnimationDrawable anim = (AnimationDrawable) mImageView.getBackground();
        anim.stop();
    }

    private void init(Context context){

        // Inflated without a parent so that it can be attached below with addView.
        mContainer = (RelativeLayout) inflate(context, R.layout.custom_loading_dialog_anim, null);
        mImageView = (ImageView) mContainer.findViewById(R.id.custom_loading_dialog);

        addView(mContainer);
    }

}
