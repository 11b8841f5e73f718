/*
 * Lays out one audio track row with a left image, a play/pause button, a scrolling name, a seek
 * bar and a time label, all coloured from two colours. init looks up the child views by id and
 * installs the drawables, so the children must already exist. setup must follow init; it attaches
 * a MediaPlayer, wires the seek bar to pause, seek and resume it, and starts the name scroller.
 * The scroller posts itself again on the view's message queue while mSpeed is nonzero. setZoom
 * passes a zoom factor to the drawables and the text views.
 */
package com.zenratra.keosklib.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.util.Colour;

public class SlidePlayer extends RelativeLayout {

    private final static int SEEK_BAR_WIDTH = 142;
    private final static int BODY_WIDTH = 230;
    private final static int NAME_TEXT_WIDTH = 97;
    private static final int TEXT_SCROLL_SPEED = 2;
    private final static int TIME_TEXT_WIDTH = 40;


    private ZoomableTextView mName;
    private ZoomableTextView mTime;
    private SeekBar mSeekBar;
    private ImageView mLeftImageView;
    private ImageButton mPlayButton;

    private DrawButton mDrawButtonImage;
    private LeftImage mDrawLeftImage;

    private MediaPlayer mMediaPlayer;

    private Runnable mScrollingRunnable;

    private int mSpeed;
    private int mCurrentOffset;
    private int mScrollDirection;
    private int mTargetOffset;

    private final int mNameTextWidth = 97;
    private final int mTimeTextWidth = 40;
    private final int mBodyWidth = 230;
    private final int mSeekBarWidth = 142;


    public SlidePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public void init(int colorOfBackground, int colorOfForeground, String name) {
        mLeftImageView = (ImageView) findViewById(R.id.leftImage);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);

        mName = (ZoomableTextView) findViewById(R.id.name);
        mTime = (ZoomableTextView) findViewById(R.id.time);
        mPlayButton = (ImageButton) findViewById(R.id.imageButton);

        final int buttonColor = Colour.colourToHex(colorOfBackground);
        final int rightSideColor = Colour.colourToHex(colorOfForeground);

        mDrawLeftImage = new LeftImage(buttonColor, rightSideColor);
        mDrawButtonImage = new DrawButton(buttonColor, rightSideColor);

        mName.setColorOfText(rightSideColor);
        mName.setText(name);
        mName.init();

        mTime.setColorOfText(rightSideColor);
        mTime.init();

        mPlayButton.setImageDrawable(mDrawButtonImage);
        mLeftImageView.setImageDrawable(mDrawLeftImage);


        // The thumb is a 30x10 rectangle in the foreground colour.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(10);
        shapeDrawable.setIntrinsicWidth(30);
        shapeDrawable.getPaint().setColor(rightSideColor);
        mSeekBar.setThumb(shapeDrawable);

        // The progress drawable fills its whole bounds with the button colour, so the played and
        // unplayed parts of the bar look the same.
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(buttonColor);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };
        mSeekBar.setProgressDrawable(drawable);

        // Scrolls the name text back and forth while it is wider than its field
        mScrollingRunnable = new Runnable() {
            @Override
            public void run() {

                // The offset runs from 0 down to -mTargetOffset and back in steps of mSpeed. For
                // example, target 5 with speed 2 gives -2, -4, then -6 clamped to -5, then -3, -1,
                // and 1 clamped to 0.
                mCurrentOffset = mCurrentOffset + mSpeed * mScrollDirection;

                // With mSpeed 0 the target is zero or negative, so this check fires at offset 0.
                // For example, target -20 sets the offset to 20 and flips the direction, and the
                // next check puts it back to 0.
                if (mScrollDirection == -1 && -mCurrentOffset >= mTargetOffset) {
                    mCurrentOffset = -mTargetOffset;
                    mScrollDirection = 1;
                }

                if (mScrollDirection == 1 && mCurrentOffset >= 0) {
                    mCurrentOffset = 0;
                    mScrollDirection = -1;
                }

                mName.setTextOffset(mCurrentOffset);
                // setTextOffset only stores the offset; invalidate is what makes onDraw use it.
                mName.invalidate();

                try {
                    // The 30 ms pause between steps sets the scroll pace at about mSpeed pixels
                    // per step.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checking mSpeed before posting again is what lets stopScrollingText end the
                // loop.
                if (mSpeed != 0) {
                    post(this);
                }

            }
        };
    }

    /**
     * setup calls the scroller directly once. With a short name mSpeed is 0, so the name is
     * drawn at offset 0 and no repost happens.
     */
    public void setup(MediaPlayer mediaPlayer) {

        mMediaPlayer = mediaPlayer;
        // From here on the button shows pause bars, because a non-null player is set, whatever its
        // playing state.
        mDrawButtonImage.setMedia(mMediaPlayer);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    // Progress is treated as milliseconds, both here and in the time label.
                    // Playback starts on release even if it was paused before the drag.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                    mMediaPlayer.start();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null)
                    mMediaPlayer.pause();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Formats the progress as mm:ss with zero padding, and minutes are not capped at
                // 59. For example, 125000 gives 02:05 and 3725000 gives 62:05.
                int seconds = progress / 1000;
                int minutes = seconds / 60;
                seconds -= minutes * 60;

                if (seconds < 10) {
                    if (minutes < 10)
                        mTime.setText("0" + minutes + ":0" + seconds);
                    else
                        mTime.setText(minutes + ":0" + seconds);
                } else {
                    if (minutes < 10)
                        mTime.setText("0" + minutes + ":" + seconds);
                    else
                        mTime.setText(minutes + ":" + seconds);
                }
            }
        });

        // This is how far the name, measured at the unscaled text size, overflows the 97 px field.
        // For example, a 150 px name gives a target offset of 53 and starts scrolling.
        final float v = mName.getUnscaledTextPaint().measureText((String) mName.getText()) - mNameTextWidth;
        mTargetOffset = (int) v;
        mCurrentOffset = 0;
        mScrollDirection = -1;
        if (mTargetOffset > 0)
            mSpeed = TEXT_SCROLL_SPEED;
        else
            mSpeed = 0;
        // A scroll still posted by an earlier setup is dropped, so only one runs.
        removeCallbacks(mScrollingRunnable);
        // The first step runs at once on the calling thread, and later steps come from post.
        mScrollingRunnable.run();

    }

    public SeekBar getSeekbar() {
        return mSeekBar;
    }

    public ZoomableTextView getNameTextView() {
        return mName;
    }

    public ZoomableTextView getTimeTextView() {
        return mTime;
    }

    public ImageButton getButton() {
        return mPlayButton;
    }

    public int getNameTextWidth() {
        return mNameTextWidth;
    }

    public int getTimeTextWidth() {
        return mTimeTextWidth;
    }

    public int getBodyWidth() {
        return mBodyWidth;
    }

    public int getSeekBarWidth() {
        return mSeekBarWidth;
    }


    public void stopScrollingText() {
        // The running scroller finishes its current step and does not post again; a later setup
        // starts it anew.
        mSpeed = 0;
    }

    public void setclick(View.OnTouchListener clickListener) {
        // Touches on the play button go only to this listener, so controlling playback is up to
        // it.
        mPlayButton.setOnTouchListener(clickListener);
    }

    public void setZoom(float zoom) {

         // The null checks let setZoom run before init has created these objects.
         if(mDrawLeftImage!=null ){
             mDrawLeftImage.setZoom(zoom);
             mDrawLeftImage.invalidateSelf();
         }

         if(mDrawButtonImage!=null ){
             // DrawButton.setZoom rebuilds the geometry without invalidating, so the redraw is
             // requested here.
             mDrawButtonImage.setZoom(zoom);
             mDrawButtonImage.invalidateSelf();
         }

        if(mTime!=null ){
            mTime.setZoom(zoom);
        }

        if(mName!=null ){
            mName.setZoom(zoom);
        }
    }
}
