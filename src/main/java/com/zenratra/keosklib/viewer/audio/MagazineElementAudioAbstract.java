package com.zenratra.keosklib.viewer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;

import java.io.File;

/**
 * Class for magazine audio elements.
 */
public abstract class MagazineElementAudioAbstract extends ZoomContentFrameLayout implements MagazineElementAudioInterface {

	/**
	 * Tag used for the warning written when loading the media fails.
	 */
	private static final String LOG_TAG = "MagazineElementAudioAbstract";

	/**
	 * Period of the progress refresh loop; the element subclasses also repost their update task at
	 * this rate.
	 */
	static final int UPDATE_INTERVAL_MS = 100;

	/**
	 * Handler for posting actions in the main thread
	 */
	final protected Handler mHandler;

	/**
	 * The player
	 */
	protected MediaPlayer mMediaPlayer;

	private final MagazinePageObject mPageObject;

	private final ProgressBar mProgress;

	private final MediaPlayer.OnCompletionListener mComplete;

	/**
	 * For inflating the view
	 */
	protected final LayoutInflater mInflater;

	/**
	 * Used for moving the status bar of the player
	 */
	protected Runnable mUpdateTimeTask;

	/**
	 * Tells us if it running or not
	 */
	protected boolean mIsRunning;

	/**
	 * Updates the progress. Set by the specific element. If not set, nothing
	 * happens.
	 */
	protected MediaPlayer.OnBufferingUpdateListener mUpdateProgress;

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Counts starts and stops so that a load finishing after a newer start or a stop is dropped.
	 */
	private int mStartGeneration;

	/**
	 * True from a start until its load finishes or a stop happens.
	 */
	private boolean mLoading;

	/**
	 * The player is not created here; it is built on each start and released on each stop, so it
	 * stays null while idle.
	 */
	public MagazineElementAudioAbstract(Context context, MagazinePageObject pageObject) {
		super(context);

		mPageObject = pageObject;
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);

		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Listeners
		mComplete = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mYourMediaPlayer) {
				// Stopping on completion releases the player, so a finished non-looping clip
				// returns the element to idle and the next touch starts it from zero.
				MagazineElementAudioAbstract.this.stop();
			}
		};

		// Built on the constructing thread, so posted work runs on the thread that created the
		// view.
		mHandler = new Handler();
	}

	/**
	 * Gets the layout params that the audio element should set on itself
	 * 
	 * @return
	 */
	public FrameLayout.LayoutParams getElementLayoutParams() {
		return doGetElementLayoutParams();
	}

	/**
	 * Returns the page object used by this element
	 * 
	 * @return
	 */
	public MagazinePageObject getPageObject() {
		return mPageObject;
	}

	/**
	 * Updates the progress
	 */
	public void updateProgressBar() {
		// The task reposts itself while running, so calling this again while one loop is live
		// starts a second loop at the same interval.
		mHandler.postDelayed(mUpdateTimeTask, UPDATE_INTERVAL_MS);
	}

	@Override
	public void loadContent() {

	}

	protected void unloadContent() {
		// Stop also releases the player and unregisters the receiver, so unloaded pages hold no
		// audio.
		stop();
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		// If the audio should start being visible show it, else hide it again

		if (isVisible) {
			// If we should auto start
			if (mPageObject.getAutoStart()) {
				// If idle
				if (mMediaPlayer == null) {
					// Start delayed
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// If created
							if (getHandler() != null) {
								// If idle
								if (mMediaPlayer == null) {
									// Start
									start(0);
								}
							} else {
								// Hasn't inflated, retry after a delay

								mHandler.postDelayed(this, 100);
							}
						}
					});

				}
			}
		} else {
			// If busy
			if (mMediaPlayer != null || mLoading) {
				// Leaving view stops and releases the player instead of pausing, so playback
				// restarts from its start position next time.
				stop();
			}
		}
	}

	// Magazine Element Audio Interface implementation methods
	// Start
	@Override
	public void start(final int position) {
		/*
		 * Tell all other audio elements that this one is starting
		 */
		sendStopMessage();

		// Registered at most once per start/stop cycle; stop clears the field so the next start
		// registers a fresh receiver.
		if (mBroadcastReceiver == null) {
			/*
			 * a broadcast receiver to listen to all other audio
			 */
			mBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Any stop message clears the spinner, even when this element keeps playing.
					removeView(mProgress);
					if (mPageObject != null) {
						/*
						 * some other audio started and this audio must stop
						 */
						if (mPageObject.getStopOnOther()) {
							// The message is sent before this element registers its own receiver,
							// so an element never stops itself by its own start.
							stop();
						}
					}

				}
			};

			// The action string must match the one in sendStopMessage.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter("must_stop_audio"));
		}

		if (mPageObject.getShowPlayer()) {
			removeView(mProgress);
			// The spinner is sized from the player size and shown until playback begins.
			addView(mProgress, mPageObject.getPlayerSize(), mPageObject.getPlayerSize());

			if (mPageObject.getPlayerType() == MagazinePageObject.PlayerType.TYPE_1) {

				// TYPE_1 overrides the spinner size to a fixed 30 by 30 with a 24 left margin.
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(mProgress.getLayoutParams());
				p.height = 30;
				p.width = 30;
				p.leftMargin = 24;
				p.topMargin = 0;

				mProgress.setLayoutParams(p);
			}

		}

		invalidate();

		final int generation = ++mStartGeneration;
		mLoading = true;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {
					private MediaPlayer mLoadedPlayer;

					@Override
					protected Void doInBackground(Void... params) {

						// The player is built and prepared off the main thread because prepare()
						// blocks, especially when streaming.
						final MediaPlayer player = new MediaPlayer();
						player.reset();
						player.setLooping(mPageObject.getLoopAudio());
						try {
							MagazineContent mContent = ((MagazineContainerInterface) MagazineElementAudioAbstract.this.getContext())
									.getMagazineContent();
							/*
							 * use the local file if downloaded, else stream it
							 */
							final String LocalPath = Paths.getPath(MagazineElementAudioAbstract.this.getContext(), Paths.PathType.MAGAZINE,
									String.valueOf(mContent.getMagId()))
									+ File.separator + mPageObject.getFileName();
							final File localFile = new File(LocalPath);
							// A downloaded file in the magazine folder wins; otherwise the same
							// file name is streamed from the content URL of the owner and
							// magazine.
							if (localFile.exists()) {
								player.setDataSource(LocalPath);
							} else {
								player.setDataSource(Util.getContentFilePathUrl(mContent.getOwnerId(), mContent.getMagId())
										+ mPageObject.getFileName());
							}

							player.prepare();
							mLoadedPlayer = player;
						} catch (Exception e) {
							// Any failure, including the page turning during loading, is
							// logged; the player is released and left unset.
							Log.w(LOG_TAG, "The page was turn while the media was loading. No biggie, just thought you might want to know.");
							e.printStackTrace();
							player.release();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						if (generation != mStartGeneration) {
							if (mLoadedPlayer != null) {
								mLoadedPlayer.release();
							}
							return;
						}
						mLoading = false;
						mMediaPlayer = mLoadedPlayer;

						// Subclass hook runs first so it can read the duration before playback
						// starts.
						MagazineElementAudioAbstract.this.doStart();

						// If loaded
						if (mMediaPlayer != null) {
							// The position is in milliseconds; every caller here passes 0.
							mMediaPlayer.seekTo(position);
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(mComplete);
							mMediaPlayer.setOnBufferingUpdateListener(mUpdateProgress);
							mIsRunning = true;
							// Starts the repeating progress task; it ends once mIsRunning turns
							// false.
							updateProgressBar();

							if (mPageObject.getShowPlayer()) {
								removeView(mProgress);
							}
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * A message is sent when we need to stop all other audio
	 */
	private void sendStopMessage() {
		Intent intent = new Intent("must_stop_audio");
		// Received by every registered audio element in this process, including ones on other
		// pages.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

	}

	protected abstract FrameLayout.LayoutParams doGetElementLayoutParams();

	protected abstract void doStart();

	@Override
	public void stop() {

		/*
		 * unregister the receiver; it is registered again on the next start
		 */
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
		// Cleared so the next start registers again; stop can run with no receiver registered, as
		// when the page becomes hidden before any start.
		mBroadcastReceiver = null;

		mStartGeneration++;
		mLoading = false;

		if (mMediaPlayer != null) {
			// Cleared first so the update task ends its loop on its next run.
			mIsRunning = false;

			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;

			// Subclass hook runs only when a player was actually released.
			doStop();
		}
	}

	protected abstract void doStop();

	class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// A touch toggles: it stops a playing element, otherwise it always restarts from
				// the beginning rather than resuming.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					stop();
				} else {
					start(0);
				}
				return true;
			}
			return false;
		}
	}
}
