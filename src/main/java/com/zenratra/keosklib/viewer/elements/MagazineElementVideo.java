/*
 * Shows one video placed on a magazine page, in one of three ways: as a YouTube thumbnail that
 * opens the YouTube app or site, as a thumbnail that opens VideoActivity fullscreen, or as an
 * inline CustomVideoView with its own overlay controls. Loading runs in a fixed order:
 * preloadContent finds or downloads the thumbnail, ThumbImageDownloadListener queues
 * SetImageWorker, and that worker decodes the image off the main thread. The worker then sizes the
 * element, adds the thumbnail and, for inline playback, builds the video view and VideoController.
 * mThumbImage, mVideoView, mVideoController and mAutostartRequested are shared by loading,
 * visibility changes and touch handling. unloadContent tears all of them down so a later preload
 * can rebuild them. Playback start, resume and stop are reported to Statistics using the magazine
 * and page object ids.
 */
package com.zenratra.keosklib.viewer.elements;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.elements.effect.MagazineElementEffectAnimation;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;
import com.zenratra.keosklib.viewer.video.CustomVideoView;
import com.zenratra.keosklib.viewer.video.VideoActivity;
import com.zenratra.keosklib.viewer.video.VideoThumbImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A page element whose thumbnail, inline player and controller are created lazily by the load
 * workers. The host Context must implement MagazineContainerInterface, because nearly every method
 * casts getContext() to it for the load manager, magazine content and sale flag.
 */
public class MagazineElementVideo extends MagazineElement {
    public static final String LOG_TAG = MagazineElementVideo.class.getSimpleName();

    /**
     * Intent extra keys read by VideoActivity. The statistics keys carry the MagazineContent
     * object, the for-sale flag, and the page object id as a string.
     */
    public final static String VIDEO_LINK = "videoLink";
    public static final String STATISTICS_REQUIRED_DETAILS = "statisticsReq";
    public static final String STATISTICS_FOR_SALE = "statisticsForSale";
    public static final String STATISTICS_VIDEO_ID = "statisticsVideoId";

    /**
     * -1 means no pending alpha. Otherwise it holds a 0–255 alpha set before the thumbnail had a
     * drawable; SetImageWorker.doOnMainThread applies it and resets it to -1.
     */
    private int mPreHoneycombAlphaValueChange = -1;
    /**
     * Set when the element becomes visible with autostart before the video view exists.
     * SetImageWorker consumes it, either by launching VideoActivity or by starting inline
     * playback.
     */
    private boolean mAutostartRequested = false;
    /**
     * When false, the next startVideo sends no statistics event and sets it back to true.
     * onPrepared clears it so that the restart after preparation is not counted a second time.
     */
    private boolean mShouldSendEvent = true;
    /**
     * Guards calculateVideoPaddingXY so that unforced calls reuse the last result; the paddings
     * become the video view's left and top margins.
     */
    private boolean mVideoPaddingCalculated = false;
    private int mVideoViewPaddingX = 0;
    private int mVideoViewPaddingY = 0;

    private VideoThumbImageView mThumbImage;
    /**
     * Receives thumbnail download results. preloadContent also calls it directly when the file is
     * already on disk.
     */
    private final SimpleDataDownloadListener mFileDownloadListener;
    private CustomVideoView mVideoView;
    private VideoController mVideoController;
    /**
     * Element width divided by height, taken from the layout params when the video view is
     * created; compared against the video's own ratio to choose the padding axis.
     */
    private float mElementWidthHeightRatio;
    /**
     * Handle of the queued SetImageWorker, kept so unloadContent can remove it before it runs.
     */
    private LoadManager.LoadManagerTask mSetImageTask;

    /**
     * Base size of a YouTube element, scaled by the page object's percentage scale; for example,
     * scaleX 150 gives 360 × 1.5 = 540 px wide.
     */
    private static int sYoutubeDefaulWidth = 360;
    private static int sYoutubeDefaultHeight = 200;

    /**
     * Places the element at the page object's x and y. The size comes from the page object when
     * there is no thumbnail, and from the YouTube defaults when a YouTube link exists. With a
     * thumbnail and no link, width and height stay 0 until SetImageWorker sets them from the
     * decoded image.
     */
    public MagazineElementVideo(Context context, MagazinePageObject pageObject, MagazineObjectsContainerAbstract parent, boolean forceFullImage, boolean magazineAnimationOff
    ) {
        super(context, pageObject, parent, forceFullImage, false, magazineAnimationOff);

        this.mFileDownloadListener = new ThumbImageDownloadListener();

        // set initial layout parameters
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        params.leftMargin = (int) mPageObject.getX();
        params.topMargin = (int) mPageObject.getY();

        // A null or empty file2 means no thumbnail file, so the page object's own size is used.
        if (mPageObject.getFile2() == null || "".equals(mPageObject.getFile2())) {   // no thumbnail image
            params.width = (int) mPageObject.getWidth();
            params.height = (int) mPageObject.getHeight();
        }

        // Overrides any earlier size; for example, scale 50/50 gives 180 × 100 px.
        if (mPageObject.getYoutubeLink() != null) {   // Youtube video
            params.width = (int) (sYoutubeDefaulWidth * (mPageObject.getScaleX() / 100f));
            params.height = (int) (sYoutubeDefaultHeight * (mPageObject.getScaleY() / 100f));
        }
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
        setBackgroundColor(Color.TRANSPARENT);
        // Page alpha is a percentage, so 75 becomes 0.75.
        setAlphaValue(mPageObject.getAlpha() / 100f);
    }

    /**
     * Reports a fresh start. The owner id and page object id are sent as strings, next to the
     * magazine id and the for-sale flag.
     */
    private void startVideoEvent() {
        MagazineContent content = ((MagazineContainerInterface) getContext())
                .getMagazineContent();
        boolean isForSale = ((MagazineContainerInterface) getContext()).getIsForSale();
        Statistics.getInstance().magazineVideoStartedEvent(getContext(), content.getMagId(),
                String.valueOf(content.getOwnerId()), isForSale, String.valueOf(mPageObject.getId()));
    }

    /**
     * Integer division truncates the watched time, so 61999 ms is reported as "61". videoEnded is
     * passed as the string "true" or "false".
     */
    private void stopVideoEvent(boolean videoEnded, int watchedMs) {
        MagazineContent content = ((MagazineContainerInterface) getContext())
                .getMagazineContent();
        boolean isForSale = ((MagazineContainerInterface) getContext()).getIsForSale();
        int watchedSeconds = watchedMs / 1000;
        Statistics.getInstance().magazineVideoStoppedEvent(getContext(), content.getMagId(),
                String.valueOf(content.getOwnerId()), isForSale, videoEnded ? "true" : "false",
                String.valueOf(watchedSeconds),  String.valueOf(mPageObject.getId()));
    }

    /**
     * Reports a restart from a non-zero position, with the position truncated to whole seconds the
     * same way as the stop event.
     */
    private void resumeVideoEvent(int watchedMs) {
        MagazineContent content = ((MagazineContainerInterface) getContext())
                .getMagazineContent();
        boolean isForSale = ((MagazineContainerInterface) getContext()).getIsForSale();
        int watchedSeconds = watchedMs / 1000;
        Statistics.getInstance().magazineVideoResumedEvent(getContext(), content.getMagId(),
                String.valueOf(content.getOwnerId()), isForSale, String.valueOf(watchedSeconds),  String.valueOf(mPageObject.getId()));
    }

    /**
     * The background step does nothing. The main-thread step reports the element as loaded only
     * when there is no thumbnail. With a thumbnail, the loaded report comes later from
     * SetImageWorker or from the download listener's abort path.
     */
    @Override
    protected void loadContent() {
        LoadManager.WorkerCallable callable = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD) {
            @Override
            public Object doInBackground() {
                return null;
            }

            @Override
            public void doOnMainThread(Object result) {
                if (mPageObject.getFile2() == null || "".equals(mPageObject.getFile2())) {
                    mObjectLoadedListener.objectLoaded(MagazineElementVideo.this);
                }
            }
        };
        mLoadTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(callable);
    }

    /**
     * Chooses the thumbnail source. A file already in mDestinationDir is reused. Otherwise the
     * file is downloaded from the magazine's content URL. With no thumbnail and a YouTube link,
     * the bundled placeholder is shown instead.
     */
    @Override
    protected void preloadContent() {
        LoadManager.WorkerCallable callable = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.PRELOAD) {
            @Override
            public Object doInBackground() {
                return null;
            }

            @Override
            public void doOnMainThread(Object result) {
                if (mPageObject.getFile2() != null && !"".equals(mPageObject.getFile2())) {
                    File thumbnailFile = new File(mDestinationDir + File.separator + mPageObject.getFile2());
                    // A zero-length file counts as missing, so a partly written file is downloaded
                    // again instead of decoded.
                    if (thumbnailFile.exists() && thumbnailFile.length() > 0) {
                        // Calls the listener as if a download had finished, so the cached and
                        // downloaded cases share the same decode path.
                        mFileDownloadListener.onDownloadComplete(null, false, null);
                    } else {
                        // The URL is the content path for this owner and magazine plus file2, and
                        // the file is saved under the same name in mDestinationDir.
                        mFileDownloader.downloadFile(Util.getContentFilePathUrl(((MagazineContainerInterface) getContext()).getMagazineContent().getOwnerId(), ((MagazineContainerInterface) getContext()).getMagazineContent().getMagId()) + mPageObject.getFile2(),
                                mFileDownloadListener, mDestinationDir, mPageObject.getFile2());
                    }
                } else if (mPageObject.getYoutubeLink() != null && !"".equals(mPageObject.getYoutubeLink())) {
                    // Decoded synchronously on the main thread, since it is a small bundled
                    // resource and needs no download.
                    Bitmap youtubePlaceholder = BitmapFactory.decodeResource(MagazineElementVideo.this.getResources(), R.drawable.youtube_placeholder);

                    createThumbImage(youtubePlaceholder, true);
                    // ViewGroup.addView throws for a child that already has a parent, so the
                    // thumbnail is added only when detached.
                    if (mThumbImage.getParent() == null) {
                        addView(mThumbImage);
                    }
                }
            }
        };

        mPreloadTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(callable);
    }

    /**
     * Removes the pending load, preload and image tasks, then cancels downloads, drops the
     * thumbnail bitmap and stops playback. The video view and controller are set to null so that
     * SetImageWorker builds new ones on the next load, because it creates them only when
     * mVideoView is null.
     */
    @Override
    protected void unloadContent() {
        LoadManager loadManager = ((MagazineContainerInterface) getContext()).getLoadManager();
        if (mLoadTask != null) {
            loadManager.removeLoadWorker(mLoadTask);
        }
        if (mPreloadTask != null) {
            loadManager.removeLoadWorker(mPreloadTask);
        }
        if (mSetImageTask != null) {
            loadManager.removeLoadWorker(mSetImageTask);
        }
        mFileDownloader.cancelDownloads(false);

        if (mThumbImage != null) {
            mThumbImage.setImageBitmap(null);
            mThumbImage.clearAnimation();
        }
        // mVideoController is created right after mVideoView in SetImageWorker, so it is non-null
        // here whenever the view is.
        if (mVideoView != null) {
            mVideoView.stopPlayback();

            removeView(mVideoView);
            mVideoView = null;
            // The controls overlay lives in the anchor, which is this element, so it is detached
            // before the controller is dropped.
            mVideoController.removeFromAnchorView();
            mVideoController = null;
        }
    }

    /**
     * Outer-element unloading releases everything, exactly like a normal unload.
     */
    @Override
    protected void unloadOuterElementContent() {
        unloadContent();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the page object's entry effect to the thumbnail unless mMustAnimate is set.
        if (!mMustAnimate) {
            MagazineElementEffectAnimation.setAnimationEffect(mThumbImage, mPageObject.getEffectType());
        }
    }

    /**
     * Leaving the page records a stop event if playback is running, then resets to the thumbnail.
     * Entering the page with autostart either starts playback now or sets a flag so that
     * SetImageWorker starts it once the view exists.
     */
    @Override
    public void onVisibilityChanged(boolean visibleOnPage) {
        if (!visibleOnPage) {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    stopVideoEvent(false, mVideoView.getCurrentPosition());
                }
                mVideoController.resetVideo();
            }
        } else if (mPageObject.getAutoStart()) {
            if (mVideoView != null) {
                // An empty path means there is no local file and no connection, so autostart is
                // skipped silently instead of showing the failure toast.
                if (!getVideoPath().equals("")) {
                    mVideoController.startVideo();
                }
            } else {
                mAutostartRequested = true;
            }
        }
    }

    /**
     * Resizes the video view to the element's unscaled size times the new scale; for example, 400
     * × 300 at scale 1.5 gives 600 × 450. Padding is recomputed only if it was never calculated,
     * so the margins keep the last forced result.
     */
    @Override
    public void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        if (mVideoView != null) {
            calculateVideoPaddingXY(false);

            FrameLayout.LayoutParams myLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
            videoLayoutParams.leftMargin = mVideoViewPaddingX;
            videoLayoutParams.topMargin = mVideoViewPaddingY;
            videoLayoutParams.width = (int) (myLayoutParams.width * scale);
            videoLayoutParams.height = (int) (myLayoutParams.height * scale);
            mVideoView.setLayoutParams(videoLayoutParams);
            com.zenratra.keosklib.util.Log.d(LOG_TAG, String.format(Locale.US, "video scaled from (%d, %d) to (%d, %d) with scale %.2f", myLayoutParams.width, myLayoutParams.height, videoLayoutParams.width, videoLayoutParams.height, scale));
            com.zenratra.keosklib.util.Log.d(LOG_TAG, String.format(Locale.US, "video size (%d, %d)", mVideoController.getVideoWidth(), mVideoController.getVideoHeight()));
        }
    }

    /**
     * Before the thumbnail has a drawable, the alpha is saved for SetImageWorker to apply; for
     * example, 0.5 becomes (int) 127.5 = 127.
     */
    @Override
    protected void setAlphaPreHoneycomb(float alpha) {
        if (mThumbImage != null && mThumbImage.getDrawable() != null) {
            mThumbImage.getDrawable().setAlpha((int) (alpha * 255));
        } else {
            mPreHoneycombAlphaValueChange = (int) (alpha * 255);
        }
    }

    /**
     * Returns the local file's absolute path if it exists and is non-empty. Otherwise it returns
     * the remote content URL if there is an internet connection, and otherwise "". Callers treat
     * "" as "nothing playable".
     */
    public String getVideoPath() {
        int ownerId = ((MagazineContainerInterface) getContext()).getMagazineContent().getOwnerId();
        String magId = ((MagazineContainerInterface) getContext()).getMagazineContent().getMagId();
        File videoFile = null;
        try {
            videoFile = new File(Paths.getPath(getContext(), Paths.PathType.MAGAZINE, String.valueOf(magId)) + File.separator + mPageObject.getFileName());
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        return (videoFile != null && videoFile.exists() && videoFile.length() > 0) ? videoFile.getAbsolutePath()
        : Util.checkForInternetConnection() ? Util.getContentFilePathUrl(ownerId, magId) + mPageObject.getFileName() : "";
    }

    /**
     * Centers the video inside the element by computing margins from the unscaled element size.
     * For example, a 400 × 200 element (ratio 2) with 640 × 480 video (ratio 1.33) fits 200/480 ×
     * 640 = 266.7 px wide, giving paddingX = (400 − 266.7)/2 = 66. Equal ratios leave both
     * paddings at 0.
     */
    private void calculateVideoPaddingXY(boolean forced) {
        if (forced || !mVideoPaddingCalculated) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            mVideoViewPaddingX = 0;
            mVideoViewPaddingY = 0;

            if (mElementWidthHeightRatio > mVideoController.getVideoWidthHeightRatio()) {   // video is narrower than element - calculate horizontal padding
                float videoRealWidth = ((float) layoutParams.height / mVideoController.getVideoHeight()) * mVideoController.getVideoWidth();
                mVideoViewPaddingX = (int) ((layoutParams.width - videoRealWidth) / 2);
            } else if (mElementWidthHeightRatio < mVideoController.getVideoWidthHeightRatio()) {    // video is wider than element - calculate vertical padding
                // For example, a 400 × 300 element with 1920 × 1080 video gives a height of
                // 400/1920 × 1080 = 225 and paddingY = (300 − 225)/2 = 37.
                float videoRealHeight = ((float) layoutParams.width / mVideoController.getVideoWidth()) * mVideoController.getVideoHeight();
                mVideoViewPaddingY = (int) ((layoutParams.height - videoRealHeight) / 2);
            }
            mVideoPaddingCalculated = true;
        }
    }

    /**
     * The view and its touch listener are created only on the first call. Later calls only swap
     * the bitmap, so isYouTube takes effect only the first time.
     */
    private void createThumbImage(Bitmap scaledImage, boolean isYouTube) {
        if (mThumbImage == null) {
            mThumbImage = new VideoThumbImageView(getContext(), isYouTube);
            mThumbImage.setBackgroundColor(Color.TRANSPARENT);
            mThumbImage.setOnTouchListener(new ThumbTouchListener(getContext()));
        }
        mThumbImage.setImageBitmap(scaledImage);
    }

    /**
     * Controls one inline CustomVideoView. It owns an inflated overlay containing a play/pause
     * button, a loading spinner and a seek bar, plus a ProgressHandler that polls playback
     * position. Playback is considered running only once the handler sees the position move.
     * setAnchorView must be called before startVideo or resetVideo, because both use mAnchor.
     */
    private class VideoController {

        /**
         * Message codes handled by ProgressHandler: SHOW_PROGRESS polls the position, and FADE_OUT
         * hides the controls.
         */
        private static final int SHOW_PROGRESS = 2;
        private static final int FADE_OUT = 1;

        private final String LOG_TAG = VideoController.class.getSimpleName();

        /**
         * Pixel sizes for the 80 × 80 button bitmaps: an outer stroked square 50 px wide, an inner
         * filled square 48 px wide, and a play triangle 30 px tall. ALPHA is the inner fill's
         * alpha out of 255.
         */
        private static final int CORNER_ROUNDING_ANGLE = 7;
        private static final int STROKE_WIDTH = 3;
        private static final int ALPHA = 150;

        private static final int TRIANGLE_HALF_WIDTH = 15;
        private static final int RECTANGLE_HALF_WIDTH = 25;
        private static final int INSIDE_RECTANGLE_HALF_WIDTH = 24;

        private final CustomVideoView mVideoView;

        private final FrameLayout mControlsView;
        private final ProgressBar mLoadingIndicator;
        private final ImageButton mPlayPauseButton;
        private final SeekBar mSeekBar;
        private final ProgressHandler mHandler;
        private ViewGroup mAnchor;

        /**
         * Set true by onPrepared and cleared by resetVideo. Until it is true, startVideo shows the
         * spinner instead of polling progress.
         */
        private boolean mVideoPrepared = false;
        private boolean mDragging = false;
        /**
         * Set by startVideo. onPrepared checks it to decide whether to start playback once the
         * player is ready.
         */
        private boolean mStartRequested = false;
        /**
         * Set only by ProgressHandler when the position first moves, and cleared by pause and
         * stop. Tap toggling and double-tap fullscreen depend on it.
         */
        private boolean mVideoIsPlaying = false;
        private int mVideoHeight;
        private int mVideoWidth;
        private float mVideoWidthHeightRatio;
        /**
         * Whether the overlay is visible. It starts true because the overlay is shown when first
         * attached.
         */
        private boolean mShown = true;

        private Bitmap mPlayBitmap;
        private Bitmap mPauseBitmap;

        public VideoController(CustomVideoView videoView) {
            mVideoView = videoView;
            mControlsView = (FrameLayout) FrameLayout.inflate(getContext(), R.layout.video_controls, null);
            mLoadingIndicator = (ProgressBar) mControlsView.findViewById(R.id.progressBar_video_loading);
            mPlayPauseButton = (ImageButton) mControlsView.findViewById(R.id.button_video_play_pause);
            mSeekBar = (SeekBar) mControlsView.findViewById(R.id.seekBar_video);
            mHandler = new ProgressHandler();

            // With controls, the overlay starts with only the play button visible. Without
            // controls, the whole overlay is hidden and never shown by this class.
            if (mPageObject.getShowControls()) {
                showPlayButton(true);
                mLoadingIndicator.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.INVISIBLE);
            } else {
                mControlsView.setVisibility(View.GONE);
            }
            // Tells single taps from double taps on the overlay. A single tap toggles the controls
            // only while playing, and a double tap while playing opens VideoActivity.
            mControlsView.setOnTouchListener(new View.OnTouchListener() {
                private boolean mFirstTapReceived = false;

                private static final int SINGLE_TAP = 0;
                // Runs 800 ms after a first tap if no second tap cancels it.
                private final Handler singleTapHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mFirstTapReceived = false;
                        if (mVideoIsPlaying) {
                            showHide();
                        }
                    }
                };

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A second tap within the delay cancels the pending single tap. The scale
                        // reset is posted 500 ms later on the view's handler, so it runs after the
                        // fullscreen activity has been started.
                        if (mFirstTapReceived) {
                            singleTapHandler.removeMessages(SINGLE_TAP);
                            /** open video fullscreen if double tap detected */
                            if (mVideoIsPlaying) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MagazineContainerInterface) getContext()).resetScale();
                                    }
                                }, 500);
                                MagazineContent content = ((MagazineContainerInterface) getContext())
                                        .getMagazineContent();
                                boolean isForSale = ((MagazineContainerInterface) getContext())
                                        .getIsForSale();
                                Intent videoActivityIntent = new Intent(getContext(), VideoActivity.class);
                                videoActivityIntent.putExtra(VIDEO_LINK, getVideoPath());
                                videoActivityIntent.putExtra(STATISTICS_REQUIRED_DETAILS, content);
                                videoActivityIntent.putExtra(STATISTICS_FOR_SALE, isForSale);
                                videoActivityIntent.putExtra(STATISTICS_VIDEO_ID, String.valueOf(mPageObject.getId()));
                                getContext().startActivity(videoActivityIntent);
                            }
                        } else {
                            mFirstTapReceived = true;
                            singleTapHandler.removeMessages(SINGLE_TAP);
                            /** start single tap detection */
                            Message message = singleTapHandler.obtainMessage(SINGLE_TAP);
                            singleTapHandler.sendMessageDelayed(message, 800);  // delay big enough to be used for double tap also
                        }
                    }
                    // Returning true consumes every overlay touch, so the page underneath never
                    // sees taps on the controls.
                    return true;
                }
            });
            mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the controls are hidden, a tap on the button only reveals them, so an
                    // invisible button cannot toggle playback.
                    if (mShown) {
                        startPauseVideo();
                    } else {
                        show();
                    }
                }
            });
            // Marks the player prepared. If a start is pending, it installs a size listener that
            // lays out the video view once the real dimensions are known, then calls startVideo
            // again.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    com.zenratra.keosklib.util.Log.d(LOG_TAG, "video prepared: " + mPageObject.getFileName());
                    mVideoPrepared = true;
                    if (!mStartRequested) {
                        return;
                    }

                    mStartRequested = false;
                    mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            mVideoWidth = width;
                            mVideoHeight = height;
                            // For example, a 1280 × 720 video gives a ratio of 1.78. The forced
                            // padding recalculation replaces any earlier result with one based on
                            // the real size.
                            mVideoWidthHeightRatio = (float) mVideoWidth / mVideoHeight;
                            calculateVideoPaddingXY(true);

                            FrameLayout.LayoutParams myLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                            float scale = getScale();
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (myLayoutParams.width*scale), (int) (myLayoutParams.height*scale));
                            // The same params setup as SetImageWorker uses, but with the margins
                            // from the new padding applied.
                            params.gravity = Gravity.TOP | Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;
                            params.leftMargin = mVideoViewPaddingX;
                            params.topMargin = mVideoViewPaddingY;
                            mVideoView.setLayoutParams(params);
                        }
                    });
                    /** no statistics event for this start */
                    mShouldSendEvent = false;
                    startVideo();
                }
            });
            // Reports an ended stop using the full duration. Then it either loops by starting
            // again or resets to the thumbnail, and progress polling stops in both cases.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    com.zenratra.keosklib.util.Log.d(LOG_TAG, "video completed: " + mPageObject.getFileName());
                    stopVideoEvent(true, mVideoView.getDuration());
                    mHandler.removeMessages(SHOW_PROGRESS);
                    if (mPageObject.getLoopVideo()) {
                        startVideo();
                    } else {
                        resetVideo();
                    }
                }
            });
            // The seek bar runs from 0 to 1000, so each step is a tenth of a percent of the
            // duration.
            mSeekBar.setMax(1000);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops polling and auto-hide while dragging, so the handler neither moves the
                    // thumb under the finger nor hides the bar.
                    mDragging = true;
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mHandler.removeMessages(FADE_OUT);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set programmatically by setProgress is ignored, otherwise every
                    // poll would seek.
                    if (!fromUser) {
                        return;
                    }
                    // For example, progress 250 of a 120000 ms video seeks to 30000 ms. The long
                    // product avoids int overflow on long videos, since 3 h is 10800000 ms and ×
                    // 1000 exceeds the int range.
                    long newposition = ((long) mVideoView.getDuration() * progress) / 1000L;
                    mVideoView.seekTo((int) newposition);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mDragging = false;
                    // After a drag during playback, polling resumes and the controls fade out
                    // again after 3 s.
                    if (mVideoIsPlaying) {
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        Message msg = mHandler.obtainMessage(FADE_OUT);
                        mHandler.removeMessages(FADE_OUT);
                        mHandler.sendMessageDelayed(msg, 3000);
                    }
                }
            });
        }

        public int getVideoWidth() {
            return mVideoWidth;
        }

        public int getVideoHeight() {
            return mVideoHeight;
        }

        public float getVideoWidthHeightRatio() {
            return mVideoWidthHeightRatio;
        }

        /**
         * Keeps the first anchor it was given; later calls reattach the overlay to that same
         * anchor. The overlay is removed from any current parent first, because addView throws for
         * a child that already has one.
         */
        public void setAnchorView(ViewGroup view) {
            if (mAnchor == null) {
                mAnchor = view;
            }
            ViewParent parent = mControlsView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mControlsView);
            }
            mAnchor.addView(mControlsView);
        }

        /**
         * Does nothing if no anchor was ever set.
         */
        public void removeFromAnchorView() {
            if (mAnchor == null) {
                return;
            }
            mAnchor.removeView(mControlsView);
        }

        public void startPauseVideo() {
            com.zenratra.keosklib.util.Log.d(LOG_TAG, "start/pause video: " + mPageObject.getFileName());
            if (mVideoView.isPlaying()) {
                pauseVideo();
            } else {
                // An empty path means nothing is playable, so a download-failed toast is shown and
                // playback is not attempted.
                if (getVideoPath().equals("")) {
                    Toast.makeText(getContext(), getContext().getString(R.string.download_failed),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The URI is set only once. This covers a controller created while no path was
                // available.
                if (mVideoView.getVideoURI() == null) {
                    mVideoView.setVideoURI(Uri.parse(getVideoPath()));
                }
                startVideo();
            }
        }

        /**
         * Can be called before the player is prepared. mStartRequested makes onPrepared call this
         * again once it is ready. The video view is re-added here after resetVideo has removed it.
         */
        public void startVideo() {
            mStartRequested = true;
            if (mVideoView.getParent() == null) {
                addView(mVideoView);
            }
            // Keeps the controls above the video view and thumbnail.
            mAnchor.bringChildToFront(mControlsView);

            if (mShouldSendEvent) {
                // A non-zero position means a restart after pause, so a resume event is sent;
                // otherwise a start event is sent.
                if (mVideoView.getCurrentPosition() > 0) {
                    resumeVideoEvent(mVideoView.getCurrentPosition());
                } else {
                    startVideoEvent();
                }
            } else {
                mShouldSendEvent = true;
            }
            mVideoView.start();

            if (mPageObject.getShowControls()) {
                show();
                // Before preparation, the play bitmap is cleared and the spinner shown. After
                // preparation, polling starts and the controls fade after 500 ms.
                if (!mVideoPrepared) {
                    showPlayButton(false);
                    mLoadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    Message msg = mHandler.obtainMessage(FADE_OUT);
                    mHandler.removeMessages(FADE_OUT);
                    mHandler.sendMessageDelayed(msg, 500);
                }
            } else {
                // Without controls, only the position polling runs, and it is what removes the
                // thumbnail once playback moves.
                if (mVideoPrepared) {
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
            }
        }

        /**
         * Reports a non-ended stop at the current position, pauses, and cancels polling and
         * auto-hide. Clearing mVideoIsPlaying makes the next poll after a restart swap the
         * thumbnail and buttons again.
         */
        public void pauseVideo() {
            com.zenratra.keosklib.util.Log.d(LOG_TAG, "pause video: " + mPageObject.getFileName());
            stopVideoEvent(false, mVideoView.getCurrentPosition());
            mVideoView.pause();
            showPlayButton(true);
            if (mPageObject.getShowControls()) {
                mLoadingIndicator.setVisibility(View.GONE);
            }
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
            mVideoIsPlaying = false;
        }

        /**
         * Ends playback and returns the controls to their idle state. The progress handler is
         * reset so the next position other than 0 again counts as playback starting.
         */
        public void stopVideo() {
            com.zenratra.keosklib.util.Log.d(LOG_TAG, "stop video: " + mPageObject.getFileName());
            mVideoView.stopPlayback();
            showPlayButton(true);
            if (mPageObject.getShowControls()) {
                mLoadingIndicator.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.INVISIBLE);
            }
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.resetProgress();
            mStartRequested = false;
            mVideoIsPlaying = false;
        }

        /**
         * Returns the element to its thumbnail state: playback stopped, player suspended, video
         * view removed, thumbnail re-added under the controls. Clearing mVideoPrepared makes the
         * next start show the spinner until onPrepared.
         */
        public void resetVideo() {
            com.zenratra.keosklib.util.Log.d(LOG_TAG, "reset video: " + mPageObject.getFileName());
            stopVideo();
            if (mVideoView != null) {
                mVideoView.suspend();
            }
            removeView(mVideoView);

            // Removing and re-adding the thumbnail places it last in child order.
            if (mThumbImage.getParent() != null) {
                removeView(mThumbImage);
            }
            addView(mThumbImage);
            mAnchor.bringChildToFront(mControlsView);
            if (mPageObject.getShowControls()) {
                mSeekBar.setEnabled(true);
                show();
                mHandler.removeMessages(FADE_OUT);
            }

            mShown = true;
            mVideoPrepared = false;

        }

        /**
         * Returns 0 while dragging or without a view, which the handler treats as no movement. For
         * example, position 45000 of 180000 ms gives progress 250, and a buffer of 40% gives
         * secondary progress 400.
         */
        private int setProgress() {
            if (mVideoView == null || mDragging) {
                return 0;
            }
            int position = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();
            if (mSeekBar != null) {
                // A zero duration, such as before preparation, leaves the progress unchanged
                // instead of dividing by zero.
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    mSeekBar.setProgress((int) pos);
                }
                int percent = mVideoView.getBufferPercentage();
                mSeekBar.setSecondaryProgress(percent * 10);
            }
            return position;
        }

        private void showHide() {
            if (mShown) {
                hide();
            } else {
                show();
            }
        }

        /**
         * Fades the overlay in over 200 ms. fillAfter keeps the final alpha, so the view stays
         * visible after the animation ends. The fade-out is re-armed for 3 s later, and the call
         * does nothing if the overlay is already shown.
         */
        private void show() {
            if (!mShown) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(200);
                fadeIn.setFillAfter(true);
                mControlsView.startAnimation(fadeIn);
                mShown = true;
                mSeekBar.setEnabled(true);

                Message msg = mHandler.obtainMessage(FADE_OUT);
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(msg, 3000);
            }
        }

        /**
         * Fades the overlay out and disables the seek bar, so the transparent bar cannot be
         * dragged.
         */
        private void hide() {
            if (mShown) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(200);
                fadeOut.setFillAfter(true);
                mControlsView.startAnimation(fadeOut);
                mHandler.removeMessages(FADE_OUT);
                mSeekBar.setEnabled(false);
                mShown = false;
            }
        }

        /**
         * Does nothing without controls. Showing the play icon first clears the pause icon. The
         * bitmap is drawn once and cached: the triangle runs from (25,25) to (55,40) to (25,55) on
         * the 80 px canvas, inside squares spanning 15–65 and 16–64.
         */
        private void showPlayButton(boolean show) {
            if (!mPageObject.getShowControls()) {
                return;
            }
            if (show) {
                com.zenratra.keosklib.util.Log.d(LOG_TAG, "show play button");
            } else {
                com.zenratra.keosklib.util.Log.d(LOG_TAG, "hide play button");
            }

            if (show) {
                showPauseButton(false);
                if (mPlayBitmap == null) {
                    mPlayBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mPlayBitmap);

                    Rect outsideRectangle = new Rect(0, 0, 0, 0);
                    RectF rectF1 = new RectF(outsideRectangle);

                    Rect insideRectangle = new Rect(0, 0, 0, 0);
                    RectF rectF2 = new RectF(insideRectangle);

                    Paint triangle = new Paint();
                    triangle.setAntiAlias(true);
                    triangle.setColor(Color.WHITE);
                    triangle.setStyle(Paint.Style.FILL_AND_STROKE);

                    Paint rectangleStroke = new Paint();
                    rectangleStroke.setAntiAlias(true);
                    rectangleStroke.setColor(Color.WHITE);
                    rectangleStroke.setStyle(Paint.Style.STROKE);
                    rectangleStroke.setStrokeWidth(STROKE_WIDTH);

                    Paint rectangleFill = new Paint();
                    rectangleFill.setAntiAlias(true);
                    rectangleFill.setStyle(Paint.Style.FILL_AND_STROKE);
                    rectangleFill.setColor(Color.argb(ALPHA, 0, 0, 0));

                    float x = canvas.getWidth() / 2 - TRIANGLE_HALF_WIDTH;
                    float y = canvas.getHeight() / 2 - TRIANGLE_HALF_WIDTH;
                    Path path = new Path();
                    path.moveTo(x, y);
                    path.lineTo(x + 2 * TRIANGLE_HALF_WIDTH, y + TRIANGLE_HALF_WIDTH);
                    path.lineTo(x, y + 2 * TRIANGLE_HALF_WIDTH);
                    path.close();

                    rectF1.left = canvas.getWidth() / 2 - RECTANGLE_HALF_WIDTH;
                    rectF1.top = canvas.getHeight() / 2 - RECTANGLE_HALF_WIDTH;
                    rectF1.right = canvas.getWidth() / 2 + RECTANGLE_HALF_WIDTH;
                    rectF1.bottom = canvas.getHeight() / 2 + RECTANGLE_HALF_WIDTH;

                    rectF2.left = canvas.getWidth() / 2 - INSIDE_RECTANGLE_HALF_WIDTH;
                    rectF2.top = canvas.getHeight() / 2 - INSIDE_RECTANGLE_HALF_WIDTH;
                    rectF2.right = canvas.getWidth() / 2 + INSIDE_RECTANGLE_HALF_WIDTH;
                    rectF2.bottom = canvas.getHeight() / 2 + INSIDE_RECTANGLE_HALF_WIDTH;

                    canvas.drawRoundRect(rectF1, CORNER_ROUNDING_ANGLE, CORNER_ROUNDING_ANGLE, rectangleStroke);
                    canvas.drawRoundRect(rectF2, CORNER_ROUNDING_ANGLE, CORNER_ROUNDING_ANGLE, rectangleFill);
                    canvas.drawPath(path, triangle);
                }
                mPlayPauseButton.setImageBitmap(mPlayBitmap);
            } else {
                mPlayPauseButton.setImageBitmap(null);
            }
        }

        /**
         * Mirrors showPlayButton. Its two 10 px bars span x 25–35 and 45–55 and y 25–55, inside
         * the same two rounded squares.
         */
        private void showPauseButton(boolean show) {
            if (!mPageObject.getShowControls()) {
                return;
            }
            if (show) {
                com.zenratra.keosklib.util.Log.d(LOG_TAG, "show pause button");
            } else {
                com.zenratra.keosklib.util.Log.d(LOG_TAG, "hide pause button");
            }
            if (show) {
                showPlayButton(false);
                if (mPauseBitmap == null) {
                    mPauseBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mPauseBitmap);

                    Rect outsideRectangle = new Rect(0, 0, 0, 0);
                    RectF rectF1 = new RectF(outsideRectangle);

                    Rect insideRectangle = new Rect(0, 0, 0, 0);
                    RectF rectF2 = new RectF(insideRectangle);

                    Paint bars = new Paint();
                    bars.setAntiAlias(true);
                    bars.setColor(Color.WHITE);
                    bars.setStyle(Paint.Style.FILL_AND_STROKE);

                    Paint rectangleStroke = new Paint();
                    rectangleStroke.setAntiAlias(true);
                    rectangleStroke.setColor(Color.WHITE);
                    rectangleStroke.setStyle(Paint.Style.STROKE);
                    rectangleStroke.setStrokeWidth(STROKE_WIDTH);

                    Paint rectangleFill = new Paint();
                    rectangleFill.setAntiAlias(true);
                    rectangleFill.setStyle(Paint.Style.FILL_AND_STROKE);
                    rectangleFill.setColor(Color.argb(ALPHA, 0, 0, 0));

                    float x = canvas.getWidth() / 2 - TRIANGLE_HALF_WIDTH;
                    float y = canvas.getHeight() / 2 - TRIANGLE_HALF_WIDTH;
                    Rect leftBar = new Rect();
                    leftBar.left = (int) x;
                    leftBar.top = (int) y;
                    leftBar.right = leftBar.left + 10;
                    leftBar.bottom = leftBar.top + 2 * TRIANGLE_HALF_WIDTH;

                    Rect rightBar = new Rect();
                    rightBar.left = leftBar.right + 10;
                    rightBar.top = leftBar.top;
                    rightBar.right = rightBar.left + 10;
                    rightBar.bottom = rightBar.top + 2 * TRIANGLE_HALF_WIDTH;

                    rectF1.left = canvas.getWidth() / 2 - RECTANGLE_HALF_WIDTH;
                    rectF1.top = canvas.getHeight() / 2 - RECTANGLE_HALF_WIDTH;
                    rectF1.right = canvas.getWidth() / 2 + RECTANGLE_HALF_WIDTH;
                    rectF1.bottom = canvas.getHeight() / 2 + RECTANGLE_HALF_WIDTH;

                    rectF2.left = canvas.getWidth() / 2 - INSIDE_RECTANGLE_HALF_WIDTH;
                    rectF2.top = canvas.getHeight() / 2 - INSIDE_RECTANGLE_HALF_WIDTH;
                    rectF2.right = canvas.getWidth() / 2 + INSIDE_RECTANGLE_HALF_WIDTH;
                    rectF2.bottom = canvas.getHeight() / 2 + INSIDE_RECTANGLE_HALF_WIDTH;

                    canvas.drawRoundRect(rectF1, CORNER_ROUNDING_ANGLE, CORNER_ROUNDING_ANGLE, rectangleStroke);
                    canvas.drawRoundRect(rectF2, CORNER_ROUNDING_ANGLE, CORNER_ROUNDING_ANGLE, rectangleFill);
                    canvas.drawRect(leftBar, bars);
                    canvas.drawRect(rightBar, bars);
                }
                mPlayPauseButton.setImageBitmap(mPauseBitmap);
            } else {
                mPlayPauseButton.setImageBitmap(null);
            }
        }

        /**
         * Handles FADE_OUT by hiding the controls and SHOW_PROGRESS by updating the seek bar. On
         * the first poll with a position other than 0 while mVideoIsPlaying is false, it swaps the
         * thumbnail and buttons for the playing state. It then re-polls every 40 ms while the
         * player runs and no drag is active.
         */
        private class ProgressHandler extends Handler {
            /**
             * Changed only by resetProgress, so the comparison below amounts to checking for a
             * position other than 0.
             */
            private int mPrevProgress = 0;

            public void resetProgress() {
                mPrevProgress = 0;
            }

            @Override
            public void handleMessage(Message msg) {
                int pos;
                switch (msg.what) {
                    case FADE_OUT:
                        com.zenratra.keosklib.util.Log.d(LOG_TAG, "handler: fade out controls");
                        hide();
                        break;
                    case SHOW_PROGRESS:
                        com.zenratra.keosklib.util.Log.d(LOG_TAG, "handler: show progress");
                        pos = setProgress();
                        if (pos != mPrevProgress) {
                            if (!mVideoIsPlaying) {
                                // The thumbnail is removed only if it shows an image, so it
                                // uncovers the video only once playback has actually advanced.
                                if (mThumbImage.getDrawable() != null) {   // remove thumb image when video starts playing
                                    removeView(mThumbImage);
                                }
                                if (mPageObject.getShowControls()) {
                                    mSeekBar.setVisibility(View.VISIBLE);
                                    showPlayButton(false);
                                    showPauseButton(true);
                                } else {
                                    // Without controls, the seek bar is hidden and no button icon
                                    // is shown.
                                    mSeekBar.setVisibility(View.GONE);
                                    showPlayButton(false);
                                    showPauseButton(false);
                                }
                                mLoadingIndicator.setVisibility(View.GONE);
                                mVideoIsPlaying = true;
                            }
                        }
                        if (!mDragging && mVideoView.isPlaying()) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 40);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Turns a finished or aborted thumbnail download into a decode task. It reads from
     * mDestinationDir and file2 rather than the fileName argument, which the cached path passes as
     * null.
     */
    private class ThumbImageDownloadListener extends SimpleDataDownloadListener {
        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
        }

        @Override
        public void onDownloadComplete(Void data, boolean fromCache, String fileName) {
            try {
                // The stream is handed to SetImageWorker, which closes it after decoding.
                InputStream thumbnailIS = new FileInputStream(mDestinationDir + File.separator + mPageObject.getFile2());
                mSetImageTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(new SetImageWorker(thumbnailIS));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadAbort(boolean cancelled, String message) {
            // An abort still uses a complete file left on disk from earlier.
            File thumbnailFile = new File(mDestinationDir + File.separator + mPageObject.getFile2());
            if (thumbnailFile.exists() && thumbnailFile.length() > 0) {
                onDownloadComplete(null, false, null);
            } else if (!cancelled) {
                // A failed download with no earlier file still reports loaded, so page loading is
                // not held up; a cancel comes only from unload and reports nothing.
                mObjectLoadedListener.objectLoaded(MagazineElementVideo.this);
            }
        }
    }

    /**
     * Decrypts and decodes the thumbnail in the background, then on the main thread sizes the
     * element and builds either the fullscreen-thumbnail or the inline-player setup. It always
     * ends by reporting the element as loaded.
     */
    private class SetImageWorker extends LoadManager.WorkerCallable {

        private final InputStream mInputStream;

        public SetImageWorker(InputStream inputStream) {
            super(LoadManager.WorkerCallable.Priority.PRELOAD);
            this.mInputStream = inputStream;
        }

        @Override
        public Object doInBackground() {
            InputStream objectInputStream = Encryption.decryptInputStream(mInputStream);
            Point originalSize = new Point();
            Bitmap scaledImage = BitmapToolbox.decodeStreamForSafeSize(objectInputStream, originalSize);

            // Both the raw and decrypted streams are closed; a failure in either close is only
            // printed.
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            ImageAndSize result = new ImageAndSize();
            result.scaledImage = scaledImage;
            result.originalWidth = originalSize.x;
            result.originalHeight = originalSize.y;

            return result;
        }

        @Override
        public void doOnMainThread(Object result) {
            ImageAndSize info = (ImageAndSize) result;
            if (info != null && info.scaledImage != null) {

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                // The element takes the image's original size scaled by the page percentage; for
                // example, 640 × 360 at 50% gives 320 × 180.
                params.width = (int) (info.originalWidth * (mPageObject.getScaleX() / 100.0));
                params.height = (int) (info.originalHeight * (mPageObject.getScaleY() / 100.0));

                setLayoutParams(params);
                if (mPageObject.showVideoFullscreen()) {
                    // This branch runs only when showVideoFullscreen is true, so isYouTube is
                    // always false here.
                    boolean isYouTube = !mPageObject.showVideoFullscreen();
                    createThumbImage(info.scaledImage, isYouTube);
                    if (mThumbImage.getParent() == null) {
                        addView(mThumbImage);
                    }
                    // For fullscreen videos, autostart opens VideoActivity directly instead of
                    // playing inline.
                    if (mAutostartRequested) {
                        mAutostartRequested = false;

                        MagazineContent content = ((MagazineContainerInterface) getContext())
                                .getMagazineContent();
                        boolean isForSale = ((MagazineContainerInterface) getContext())
                                .getIsForSale();
                        Intent videoActivityIntent = new Intent(getContext(), VideoActivity.class);
                        videoActivityIntent.putExtra(VIDEO_LINK, getVideoPath());
                        videoActivityIntent.putExtra(STATISTICS_REQUIRED_DETAILS, content);
                        videoActivityIntent.putExtra(STATISTICS_FOR_SALE, isForSale);
                        videoActivityIntent.putExtra(STATISTICS_VIDEO_ID, String.valueOf(mPageObject.getId()));
                        getContext().startActivity(videoActivityIntent);
                    }
                } else {
                    createThumbImage(info.scaledImage, false);

                    // The inline player is built only once per load, because unloadContent nulls
                    // mVideoView to allow a rebuild.
                    if (mVideoView == null) {
                        setBackgroundColor(Color.BLACK);
                        setClipChildren(false);
                        setClipToPadding(false);
                        mVideoView = new CustomVideoView(getContext());
                        FrameLayout.LayoutParams thisParams = (FrameLayout.LayoutParams) MagazineElementVideo.this.getLayoutParams();
                        // For example, 320 × 180 gives a ratio of 1.78, which
                        // calculateVideoPaddingXY compares with the video's own ratio.
                        mElementWidthHeightRatio = (float) thisParams.width / thisParams.height;
                        float scale = getScale();
                        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams((int) (thisParams.width*scale), (int) (thisParams.height*scale));
                        videoParams.gravity = Gravity.TOP | Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;
                        mVideoView.setLayoutParams(videoParams);
                        addView(mVideoView);
                        mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        // The thumbnail is re-added after the video view so it draws on top until
                        // ProgressHandler removes it.
                        if (mThumbImage.getParent() != null) {
                            removeView(mThumbImage);
                        }
                        addView(mThumbImage);
                        if (!getVideoPath().equals("")) {
                            mVideoView.setVideoURI(Uri.parse(getVideoPath()));
                        }
                        mVideoController = new VideoController(mVideoView);
                        // The anchor must be set before startVideo, which calls bringChildToFront
                        // on it.
                        mVideoController.setAnchorView(MagazineElementVideo.this);

                        if (mAutostartRequested) {
                            mAutostartRequested = false;
                            if (!getVideoPath().equals("")) {
                                mVideoController.startVideo();
                            }
                        }
                    }
                }

                // Applies an alpha that arrived before the drawable existed, then clears the
                // pending value.
                if (mPreHoneycombAlphaValueChange > -1) {
                    Drawable thumbImageDrawable = mThumbImage.getDrawable();
                    if (thumbImageDrawable != null) {
                        thumbImageDrawable.setAlpha(mPreHoneycombAlphaValueChange);
                    }
                    mPreHoneycombAlphaValueChange = -1;
                }

                mObjectLoadedListener.objectLoaded(MagazineElementVideo.this);

                // The entry effect is skipped when mMustAnimate is set, matching
                // onConfigurationChanged.
                if (!mMustAnimate) {
                    MagazineElementEffectAnimation.setAnimationEffect(mThumbImage, mPageObject.getEffectType());
                }
            } else {
                // A failed decode still reports loaded, so page loading is not held up.
                mObjectLoadedListener.objectLoaded(MagazineElementVideo.this);
            }
        }

        /**
         * Carries the decoded bitmap and the image's size before decoding from the background step
         * to the main thread.
         */
        private class ImageAndSize {

            public int originalWidth;
            public int originalHeight;
            public Bitmap scaledImage;
        }
    }

    /**
     * Handles thumbnail taps. YouTube elements open the YouTube app, or the website if starting
     * the app throws. Fullscreen videos open VideoActivity. Any other touch returns false, so the
     * event is not consumed here.
     */
    private class ThumbTouchListener implements OnTouchListener {
        private final Context mContext;

        ThumbTouchListener(Context context) {
            mContext = context;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageObject.getYoutubeLink() != null) {
                    try {
                        // Tries the YouTube app's URI scheme first; startActivity throws when no
                        // app handles it.
                        Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + mPageObject.getYoutubeLink()));
                        mContext.startActivity(ytIntent);
                    } catch (Exception ex) {
                        String ytURL = "https://www.youtube.com/watch?v=" + mPageObject.getYoutubeLink();
                        Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ytURL));
                        mContext.startActivity(ytIntent);
                    }
                    return true;
                } else {
                    // The path is resolved at tap time, so it reflects whether the file has since
                    // been downloaded or the connection has changed.
                    String videoPath = getVideoPath();
                    if (mPageObject.showVideoFullscreen()) {
                        MagazineContent content = ((MagazineContainerInterface) getContext())
                                .getMagazineContent();
                        boolean isForSale = ((MagazineContainerInterface) getContext())
                                .getIsForSale();
                        Intent videoActivityIntent = new Intent(mContext, VideoActivity.class);
                        videoActivityIntent.putExtra(VIDEO_LINK, videoPath);
                        videoActivityIntent.putExtra(STATISTICS_REQUIRED_DETAILS, content);
                        videoActivityIntent.putExtra(STATISTICS_FOR_SALE, isForSale);
                        videoActivityIntent.putExtra(STATISTICS_VIDEO_ID, String.valueOf(mPageObject.getId()));
                        mContext.startActivity(videoActivityIntent);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
