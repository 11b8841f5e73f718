/*
 * Plays one video full screen in a black frame that holds only the video view and its media
 * controller. Setting the URI starts preparation, and playback begins in onPrepared through
 * startPlayback. startPlayback seeks to a saved position and reports a resume, or reports a start
 * when there is none. onPause saves the position and reports a stop, and completion reports a stop
 * at the full duration and closes the activity. mStarted pairs each start or resume event with at
 * most one stop event, and no events are sent when the magazine extra is missing.
 */
package com.zenratra.keosklib.viewer.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.viewer.elements.MagazineElementVideo;

/**
 * Plays a magazine video full screen. The extras are the ones MagazineElementVideo sends: the
 * video's local path or URL, and the magazine, sale state and video id for the statistics of
 * start, stop and resume.
 */
public class VideoActivity extends Activity {

    private CustomVideoView mVideoView;
    private MagazineContent mContent;
    private boolean mForSale;
    private String mVideoId;
    /**
     * Milliseconds reached at the last pause; 0 means the next start counts as a fresh start, so a
     * pause at exactly position 0 is also reported as a start, not a resume.
     */
    private int mStoppedPosition = 0;
    /**
     * True from a start until the next pause or completion; it keeps startPlayback from running
     * twice and onPause from reporting a stop when nothing is playing.
     */
    private boolean mStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        String videoLink = extras != null ? extras.getString(MagazineElementVideo.VIDEO_LINK) : null;
        if (extras != null) {
            // These may stay null or false; the event methods then send nothing when mContent is
            // null.
            mContent = (MagazineContent) extras.getSerializable(MagazineElementVideo.STATISTICS_REQUIRED_DETAILS);
            mForSale = extras.getBoolean(MagazineElementVideo.STATISTICS_FOR_SALE, false);
            mVideoId = extras.getString(MagazineElementVideo.STATISTICS_VIDEO_ID);
        }
        // "" is what the element passes when the video is neither on the device nor reachable
        if (videoLink == null || videoLink.equals("")) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        mVideoView = new CustomVideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                startPlayback();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Cleared before finish so the onPause that finish triggers does not send a second
                // stop event.
                mStarted = false;
                // A finished video counts as watched for its whole duration.
                stopEvent(true, mVideoView.getDuration());
                finish();
            }
        });
        // Preparation runs asynchronously; nothing plays until onPrepared calls startPlayback.
        mVideoView.setVideoURI(Uri.parse(videoLink));
    }

    private void startPlayback() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // Example: paused at 42500 ms, so playback seeks to 42500 and the resume event reports 42
        // seconds.
        if (mStoppedPosition > 0) {
            mVideoView.seekTo(mStoppedPosition);
            resumeEvent(mStoppedPosition);
        } else {
            startEvent();
        }
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mStarted) {
            mStarted = false;
            // The position is read before pause so the stop event and the later seek use the same
            // value.
            mStoppedPosition = mVideoView.getCurrentPosition();
            stopEvent(false, mStoppedPosition);
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // after a pause the prepared player goes on where it stopped
        if (mVideoView != null && mStoppedPosition > 0) {
            startPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    private void startEvent() {
        if (mContent != null) {
            Statistics.getInstance().magazineVideoStartedEvent(this, mContent.getMagId(),
                    String.valueOf(mContent.getOwnerId()), mForSale, mVideoId);
        }
    }

    private void stopEvent(boolean videoEnded, int watchedMs) {
        if (mContent != null) {
            Statistics.getInstance().magazineVideoStoppedEvent(this, mContent.getMagId(),
                    String.valueOf(mContent.getOwnerId()), mForSale, videoEnded ? "true" : "false",
                    String.valueOf(watchedMs / 1000), mVideoId);
        }
    }

    private void resumeEvent(int watchedMs) {
        if (mContent != null) {
            Statistics.getInstance().magazineVideoResumedEvent(this, mContent.getMagId(),
                    String.valueOf(mContent.getOwnerId()), mForSale, String.valueOf(watchedMs / 1000), mVideoId);
        }
    }
}
