/*
 * Starts an endless blink or pulse animation on a view, chosen by a page object's effect type.
 * Each effect uses two animations whose end listeners start each other, so the cycle repeats. Each
 * cycle has a one-second pause before the fade-out or scale-up step.
 */
package com.zenratra.keosklib.viewer.elements.effect;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zenratra.keosklib.magazine.MagazinePageObject;

public class MagazineElementEffectAnimation {

	/**
	 * Delay before each fade-out or scale-up; with two 500 ms steps, a full blink or pulse cycle
	 * takes 1000 + 500 + 500 = 2000 ms.
	 */
	private static final int ANIMATION_START_OFFSET = 1000;
	
	/**
	 * Private so the class is used only through its static method.
	 */
	private MagazineElementEffectAnimation() {
		
	}

	public static void setAnimationEffect(View view, MagazinePageObject.EffectType effectType) {
		// A null view, a null effect type, or any type other than blink and pulse leaves the view
		// unanimated.
		if(view != null && effectType != null) {
			switch(effectType) {
				case BLINK:
					setBlinkAnimation(view);
				break;
				case PULSE:
					setPulseAnimation(view);
				break;
				default:
				break;
			}
		}
	}
	
	private static void setBlinkAnimation(final View viewToAnimate) {
		Animation fadeOut;
		final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        // Only fade-out carries the offset, so the view stays fully visible for one second each
        // cycle before fading out and straight back in.
        fadeOut.setStartOffset(ANIMATION_START_OFFSET);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				viewToAnimate.startAnimation(fadeIn);
			}
		});
        
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				viewToAnimate.startAnimation(fadeOut);
			}
		});
        
        // Starting with fade-out means the view begins visible; the listeners then keep
        // alternating the two animations.
        viewToAnimate.startAnimation(fadeOut);
	}
	
	private static void setPulseAnimation(final View viewToAnimate) {
		
		Animation scaleUp;
		final Animation scaleDown;
		
		// The pivot is half the layout params' width and height, so a 200 by 100 pixel view grows
		// by 30 percent around the point (100, 50), measured from its top-left.
		scaleUp = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, viewToAnimate.getLayoutParams().width/2, 
									 viewToAnimate.getLayoutParams().height/2);
		scaleUp.setDuration(500);
		
		scaleDown = new ScaleAnimation(1.3f, 0.99999994f, 1.3f, 0.99999994f, viewToAnimate.getLayoutParams().width/2, 
				 						viewToAnimate.getLayoutParams().height/2);
		
		scaleDown.setDuration(500);
		// The offset sits on scale-up, so the view rests at normal size for one second each cycle
		// before growing and shrinking back.
		scaleUp.setStartOffset(ANIMATION_START_OFFSET);
		
		scaleUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				viewToAnimate.startAnimation(scaleDown);
			}
		});
		
		scaleDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				viewToAnimate.startAnimation(scaleUp);
			}
		});
		
		viewToAnimate.startAnimation(scaleUp);
	}

}
