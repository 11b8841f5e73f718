/*
 * Shows one page audio element as a slide-out player bar, filling the hooks of
 * MagazineElementAudioAbstract. loadContent inflates the SlidePlayer and adds it only when the
 * page object shows a player. After the base class loads the track, doStart binds the MediaPlayer
 * and animates the body, seek bar, name and time views open with Resize animations. doStop runs
 * shorter closing animations and hides the views when the seek bar animation ends. drawRegion
 * keeps the current zoom, so animations built later use it, and pushes it into the ones already
 * made.
 */
package com.zenratra.keosklib.viewer.audio;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.audio.Resize;
import com.zenratra.keosklib.audio.SlidePlayer;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.util.Colour;

/**
 * Class for magazine audio elements.
 */
public class MagazineElementAudioSlide extends MagazineElementAudioAbstract {

	/**
	 * Shared by the four opening animations so they finish together; doStop uses the same 500 ms
	 * written out.
	 */
	private static final int ANIMATION_DURATION = 500;

	private SlidePlayer mSlidePlayer;

	private Resize mResize;
	private Resize mSeekBarResize;
	private Resize mNameResize;
	private Resize mTimeResize;

	/**
	 * Starts at 1.0 so animations built before the first drawRegion use the unscaled size.
	 */
	private float mZoom;

	public MagazineElementAudioSlide(Context context, MagazinePageObject pageObject) {
		super(context, pageObject);

		mUpdateProgress = new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// isPlaying and getCurrentPosition throw IllegalStateException when the player is
				// in an invalid state; that case is ignored.
				try {
					if (mMediaPlayer.isPlaying()) {
						mSlidePlayer.getSeekbar().setProgress(mp.getCurrentPosition());
					}
				} catch (IllegalStateException e) {
					// if the user turn the page
				}
			}
		};
		/**
		 * Give the way to let the progress bar pass from one point to another
		 */
		mUpdateTimeTask = new Runnable() {
			public void run() {
				if (mIsRunning) {
					try {
						if (mMediaPlayer.isPlaying()) {
							mSlidePlayer.getSeekbar().setProgress(mMediaPlayer.getCurrentPosition());
						}
					} catch (IllegalStateException e) {
						// if the user turn the page
					}
					// Reposts outside the try, so polling goes on even after an exception and ends
					// only when stop clears mIsRunning.
					mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
				}
			}
		};

		mZoom = 1.0f;
	}

	// LOAD CONTENT ---------------
	@Override
	public void loadContent() {

		// Inflate the view and set the touch listener
		mSlidePlayer = (SlidePlayer) mInflater.inflate(R.layout.slide, null);
		mSlidePlayer.init(getPageObject().getbuttonColor(), getPageObject().getTextColor(), getPageObject().getName());
		mSlidePlayer.setclick(new TouchListener());

		if (getPageObject().getShowPlayer()) {
			addView(mSlidePlayer);
		}
	}

	// Magazine Element Audio Interface implementation methods
	// Start
	@Override
	protected void doStart() {
		// If initialised
		if (mSlidePlayer != null && mMediaPlayer != null) {
			mSlidePlayer.setup(mMediaPlayer);
			mSlidePlayer.getSeekbar().setMax(mMediaPlayer.getDuration());

			// Each opening animation takes the current mZoom and the page's display colour.
			mSeekBarResize = new Resize(mSlidePlayer.getSeekbar(), 0, mSlidePlayer.getSeekBarWidth(), true,
					Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
			mSeekBarResize.setDuration(ANIMATION_DURATION);

			mResize = new Resize(mSlidePlayer, 88, mSlidePlayer.getBodyWidth(), true, Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
			mResize.setDuration(ANIMATION_DURATION);

			mNameResize = new Resize(mSlidePlayer.getNameTextView(), 0, mSlidePlayer.getNameTextWidth(), true,
					Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
			mNameResize.setDuration(ANIMATION_DURATION);

			mTimeResize = new Resize(mSlidePlayer.getTimeTextView(), 0, mSlidePlayer.getTimeTextWidth(), true,
					Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
			mTimeResize.setDuration(ANIMATION_DURATION);

			// The animations start before the views are made visible below, so they open from
			// their starting size.
			mSlidePlayer.startAnimation(mResize);
			mSlidePlayer.getSeekbar().startAnimation(mSeekBarResize);
			mSlidePlayer.getNameTextView().startAnimation(mNameResize);
			mSlidePlayer.getTimeTextView().startAnimation(mTimeResize);

			mSlidePlayer.getSeekbar().setVisibility(View.VISIBLE);
			mSlidePlayer.getNameTextView().setVisibility(View.VISIBLE);
			mSlidePlayer.getTimeTextView().setVisibility(View.VISIBLE);
			mSlidePlayer.getTimeTextView().init();

			mSlidePlayer.getTimeTextView().init();

		}
	}

	// Stop
	@Override
	protected void doStop() {
		// Only three closing animations are built; the time view is not animated but hidden when
		// the seek bar animation starts.
		mSeekBarResize = new Resize(mSlidePlayer.getSeekbar(), 0, 142, false,
				Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
		mSeekBarResize.setDuration(500);

		mResize = new Resize(mSlidePlayer, 78, 230, false, Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
		mResize.setDuration(500);

		mNameResize = new Resize(mSlidePlayer.getNameTextView(), 0, 97, false,
				Colour.colourToHex(getPageObject().getDisplayColor()), mZoom);
		mNameResize.setDuration(500);

		// The name and seek bar stay visible until the seek bar animation ends, so the collapse
		// plays out before they are removed from layout.
		mSeekBarResize.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mSlidePlayer.getTimeTextView().setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSlidePlayer.getNameTextView().setVisibility(View.GONE);
				mSlidePlayer.getSeekbar().setVisibility(View.GONE);

				mSlidePlayer.stopScrollingText();
			}
		});

		mSlidePlayer.startAnimation(mResize);
		mSlidePlayer.getSeekbar().startAnimation(mSeekBarResize);

		// Pins the play button to the right edge at a fixed 39 by 30 size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(39, 30);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSlidePlayer.getButton().setLayoutParams(lp);

		mSlidePlayer.getNameTextView().startAnimation(mNameResize);

		mSlidePlayer.setBackgroundDrawable(null);

		// The base class has already released the player before calling doStop, so setup(null)
		// unbinds the bar from it.
		mSlidePlayer.getSeekbar().setProgress(0);
		mSlidePlayer.setup(null);
	}

	@Override
	protected FrameLayout.LayoutParams doGetElementLayoutParams() {
		// Set the layout
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getPageObject().getPlayerSize() * 5, getPageObject().getPlayerSize());

		lp.leftMargin = (int) getPageObject().getX();
		lp.topMargin = (int) getPageObject().getY();
		lp.gravity = Gravity.TOP;
		return lp;
	}

	@Override
	public void drawRegion(Rect rect, float zoom) {
		// Zoom is stored only once the player exists; any Resize animations already built take the
		// new value too.
		if (mSlidePlayer != null) {
			mZoom = zoom;

			if (mNameResize != null) {
				mNameResize.setZoom(zoom);
			}

			if (mTimeResize != null) {
				mTimeResize.setZoom(zoom);
			}

			if (mResize != null) {
				mResize.setZoom(zoom);
			}

			if (mSeekBarResize != null) {
				mSeekBarResize.setZoom(zoom);
			}

			mSlidePlayer.setZoom(zoom);
			mSlidePlayer.invalidate();
		}
	}

}
