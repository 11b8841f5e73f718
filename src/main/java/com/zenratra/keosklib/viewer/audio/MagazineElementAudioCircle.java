/*
 * Shows one page audio element as a round progress player, filling the hooks of
 * MagazineElementAudioAbstract. loadContent inflates the CircleProgress view and adds it only when
 * the page object shows a player. After the base class finishes loading, doStart binds the
 * MediaPlayer and sets the circle's maximum to the track length. While playing, mUpdateTimeTask
 * copies the playback position into the circle, and doStop clears it again.
 */
package com.zenratra.keosklib.viewer.audio;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.audio.CircleProgress;
import com.zenratra.keosklib.magazine.MagazinePageObject;

/**
 * Class for magazine audio elements.
 */
public class MagazineElementAudioCircle extends MagazineElementAudioAbstract {

    private CircleProgress mCircleProgress;

    public MagazineElementAudioCircle(Context context, MagazinePageObject pageObject) {
	super(context, pageObject);

	// Set the layout
	setLayoutParams(new FrameLayout.LayoutParams(getPageObject().getPlayerSize(),
		getPageObject().getPlayerSize()));

	// Despite the name, this writes the playback position in milliseconds rather than the buffered
	// percent, so the circle also moves on buffering events.
	mUpdateProgress = new MediaPlayer.OnBufferingUpdateListener() {

	    @Override
	    public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mCircleProgress != null) {
		    mCircleProgress.setProgress(mp.getCurrentPosition());
		}
	    }
	};

	/**
	 * Give the way to let the progress bar pass from one point to another
	 */
	mUpdateTimeTask = new Runnable() {
	    public void run() {
		// Reposts itself only while all three hold, so polling ends once stop clears mIsRunning
		// and nulls the player; at 100 ms that is about ten updates a second.
		if (mIsRunning && mCircleProgress != null && mMediaPlayer != null) {
		    long currentPosition = mMediaPlayer.getCurrentPosition();
		    mCircleProgress.setProgress((int) currentPosition);
		    mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
		}
	    }
	};

    }

    // LOAD CONTENT ---------------
    @Override
    public void loadContent() {
	// Inflate the view and set the touch listener
	mCircleProgress = (CircleProgress) mInflater.inflate(R.layout.circle, null);
	mCircleProgress.init(getPageObject().getDisplayColor(),
		getPageObject().getbuttonColor(), getPageObject().getTextColor());
	mCircleProgress.setPlayerSize(getPageObject().getPlayerSize());

	// A tap toggles playback: while playing it stops, otherwise it starts again from position 0.
	mCircleProgress.setOnTouchListener(new TouchListener());

	if (getPageObject().getShowPlayer()) {
	    addView(mCircleProgress);
	}
    }

    // Magazine Element Audio Interface implementation methods
    // Start
    @Override
    protected void doStart() {
	if (mCircleProgress != null && mMediaPlayer != null) {
	    mCircleProgress.setMediaPlayer(mMediaPlayer);
	    // Both max and progress are in milliseconds; with a duration of 60000 and a position of
	    // 30000 the circle shows half.
	    mCircleProgress.setMax(mMediaPlayer.getDuration());
	}
    }

    // Stop
    @Override
    protected void doStop() {
	mCircleProgress.setProgress(0);
	mCircleProgress.setMediaPlayer(null);
    }

    @Override
    protected FrameLayout.LayoutParams doGetElementLayoutParams() {
	// Set the layout
	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getPageObject().getPlayerSize(),
		getPageObject().getPlayerSize());

	// Places the element at the page object's coordinates, cut down to whole pixels.
	lp.leftMargin = (int) getPageObject().getX();
	lp.topMargin = (int) getPageObject().getY();
	lp.gravity = Gravity.TOP;
	return lp;
    }

    @Override
    public void drawRegion(Rect rect, float zoom) {
	// Only the zoom is forwarded; the circle redraws at the new scale.
	if (mCircleProgress != null) {
	    mCircleProgress.setZoom(zoom);
	    mCircleProgress.invalidate();
	}

    }

}
