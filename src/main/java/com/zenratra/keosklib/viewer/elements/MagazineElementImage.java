/*
 * Shows a page's image object by loading its file in two stages. First, requestImage finds the
 * file in the destination folder or starts a download into it. Then decodeImage hands a
 * SetImageWorker to the container's LoadManager, which decrypts and decodes the file off the main
 * thread and calls showImage and onImageDone back on the main thread. preloadContent only starts
 * this work, while loadContent also sets mMustReportLoaded so that reportLoaded sends a single
 * objectLoaded whenever decoding ends, before or after the load call. unloadContent drops pending
 * work and resets the three flags so that the next cycle starts over.
 */
package com.zenratra.keosklib.viewer.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.elements.effect.MagazineElementEffectAnimation;
import com.zenratra.keosklib.viewer.gif.GifView;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * An image of a page (every image object that is not a PDF). The file is taken from the
 * magazine folder or downloaded there (stored encrypted), decoded off the main thread and shown
 * at its original size times the object's scale. Animated GIFs are shown with a GifView.
 */
public class MagazineElementImage extends MagazineElement {
    private static final String LOG_TAG = MagazineElementImage.class.getSimpleName();

    private final SimpleDataDownloadListener mFileDownloadListener;
    private ImageView mImageView;
    private GifView mGifView;
    private LoadManager.LoadManagerTask mSetImageTask;
    /**
     * Alpha from 0 to 255 that was set before a drawable existed. showImage applies it to the GIF
     * view or the image drawable and then resets it; -1 means nothing is pending.
     */
    private int mPreHoneycombAlphaValueChange = -1;

    /** The file was asked for (found, or its download started). */
    private boolean mImageRequested = false;
    /** Decoding has finished, whether an image came out or not. */
    private boolean mImageDone = false;
    /** load() asked for the content and objectLoaded() is still owed. */
    private boolean mMustReportLoaded = false;

    public MagazineElementImage(Context context, MagazinePageObject pageObject,
                                MagazineObjectsContainerAbstract parent, boolean outerElement,
                                boolean aboveMagazine) {
        super(context, pageObject, parent, outerElement, true, aboveMagazine);

        mFileDownloadListener = new ImageDownloadListener();

        // The frame starts at the object's own size and position. showImage later resizes it from
        // the decoded image's size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) mPageObject.getWidth(), (int) mPageObject.getHeight());
        params.leftMargin = (int) mPageObject.getX();
        params.topMargin = (int) mPageObject.getY();
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
        setBackgroundColor(Color.TRANSPARENT);
        // The page object's alpha is a percentage, so 50 becomes 0.5.
        setAlphaValue(mPageObject.getAlpha() / 100f);
    }

    @Override
    protected void preloadContent() {
        requestImage();
    }

    @Override
    protected void loadContent() {
        // The flag is set before mImageDone is checked. If preloading already finished, the report
        // goes out at once; if not, the decode that finishes later sends it.
        mMustReportLoaded = true;
        if (mImageDone) {
            reportLoaded();
        } else {
            requestImage();
        }
    }

    @Override
    protected void unloadContent() {
        // Drops the pending decode task, cancels downloads, empties and detaches the views, and
        // clears the flags so that requestImage can run again.
        LoadManager loadManager = ((MagazineContainerInterface) getContext()).getLoadManager();
        if (mSetImageTask != null) {
            loadManager.removeLoadWorker(mSetImageTask);
            mSetImageTask = null;
        }
        mFileDownloader.cancelDownloads(false);
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
            mImageView.clearAnimation();
            // mImageView is kept for reuse; showImage adds it back because its parent is now null.
            removeView(mImageView);
        }
        if (mGifView != null) {
            mGifView.setMovie(null);
            removeView(mGifView);
            mGifView = null;
        }
        // Any report still owed is dropped along with the content.
        mImageRequested = false;
        mImageDone = false;
        mMustReportLoaded = false;
    }

    @Override
    protected void unloadOuterElementContent() {
        unloadContent();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    protected void setAlphaPreHoneycomb(float alpha) {
        // With a drawable present the alpha applies at once, so 0.5 gives 127; otherwise it waits
        // in mPreHoneycombAlphaValueChange for showImage.
        if (mImageView != null && mImageView.getDrawable() != null) {
            mImageView.getDrawable().setAlpha((int) (alpha * 255));
        } else {
            mPreHoneycombAlphaValueChange = (int) (alpha * 255);
        }
    }

    private boolean isGif() {
        // Locale.US keeps the lowercasing of the extension independent of the device language.
        return mPageObject.getFileName().toLowerCase(Locale.US).endsWith(".gif");
    }

    private File getImageFile() {
        return new File(mDestinationDir + File.separator + mPageObject.getFileName());
    }

    private void requestImage() {
        // One request per load cycle, even when preload and load both call this method.
        if (mImageRequested) {
            return;
        }
        mImageRequested = true;
        // With no file name or folder there is nothing to fetch, so the element counts as done
        // with no image and the load can still be reported.
        if (mPageObject.getFileName() == null || mDestinationDir == null) {
            onImageDone();
            return;
        }
        File imageFile = getImageFile();
        // An empty file is treated as missing and downloaded again.
        if (imageFile.exists() && imageFile.length() > 0) {
            decodeImage();
        } else {
            MagazineContent content = ((MagazineContainerInterface) getContext()).getMagazineContent();
            // The URL is built from the owner and magazine ids plus the file name. The file is
            // saved under that same name in mDestinationDir, which is where getImageFile reads it
            // from.
            mFileDownloader.downloadFile(
                    Util.getContentFilePathUrl(content.getOwnerId(), content.getMagId()) + mPageObject.getFileName(),
                    mFileDownloadListener, mDestinationDir, mPageObject.getFileName());
        }
    }

    private void decodeImage() {
        // The task is kept so that unloadContent can remove it from the LoadManager.
        mSetImageTask = ((MagazineContainerInterface) getContext()).getLoadManager()
                .executeLoadWorker(new SetImageWorker(getImageFile(), isGif()));
    }

    private void onImageDone() {
        mImageDone = true;
        reportLoaded();
    }

    /**
     * The container counts one objectLoaded per load, also when the image failed, or the page
     * never finishes loading.
     */
    private void reportLoaded() {
        // The flag is cleared before the listener runs, so a second onImageDone in the same cycle
        // is not counted twice.
        if (mMustReportLoaded) {
            mMustReportLoaded = false;
            mObjectLoadedListener.objectLoaded(this);
        }
    }

    private void showImage(Object image, int originalWidth, int originalHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Scale is in percent: a 400x300 image with scaleX 50 and scaleY 100 becomes 200x300.
        params.width = (int) (originalWidth * (mPageObject.getScaleX() / 100.0));
        params.height = (int) (originalHeight * (mPageObject.getScaleY() / 100.0));
        setLayoutParams(params);

        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The worker returns a Movie for GIF files and a Bitmap otherwise.
        if (image instanceof Movie) {
            mGifView = new GifView(getContext());
            mGifView.setLayoutParams(fill);
            mGifView.setMovie((Movie) image);
            addView(mGifView);
        } else {
            if (mImageView == null) {
                mImageView = new ImageView(getContext());
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(fill);
            }
            mImageView.setImageBitmap((Bitmap) image);
            if (mImageView.getParent() == null) {
                addView(mImageView);
            }
        }
        // Applies alpha that was set while no drawable existed. For a GIF it goes to the GifView,
        // otherwise to the bitmap's drawable.
        if (mPreHoneycombAlphaValueChange > -1) {
            if (mGifView != null) {
                mGifView.setAlphaValue(mPreHoneycombAlphaValueChange);
            } else if (mImageView.getDrawable() != null) {
                mImageView.getDrawable().setAlpha(mPreHoneycombAlphaValueChange);
            }
            mPreHoneycombAlphaValueChange = -1;
        }
        // The effect animation is set here only when mMustAnimate is false.
        if (!mMustAnimate) {
            MagazineElementEffectAnimation.setAnimationEffect(this, mPageObject.getEffectType());
        }
    }

    private class ImageDownloadListener extends SimpleDataDownloadListener {
        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
        }

        @Override
        public void onDownloadComplete(Void data, boolean fromCache, String fileName) {
            decodeImage();
        }

        @Override
        public void onDownloadAbort(boolean cancelled, String message) {
            // An earlier download may have left a usable file.
            File imageFile = getImageFile();
            if (imageFile.exists() && imageFile.length() > 0) {
                decodeImage();
            } else {
                Log.w(LOG_TAG, "image not available: " + mPageObject.getFileName());
                // Counted as done with no image, so the page's load still completes.
                onImageDone();
            }
        }
    }

    private class SetImageWorker extends LoadManager.WorkerCallable {
        private final File mFile;
        private final boolean mIsGif;
        /**
         * Written by doInBackground and read in doOnMainThread. It stays 0,0 when decoding yields
         * nothing.
         */
        private final Point mOriginalSize = new Point();

        SetImageWorker(File file, boolean isGif) {
            super(LoadManager.WorkerCallable.Priority.LOAD);
            mFile = file;
            mIsGif = isGif;
        }

        @Override
        public Object doInBackground() {
            InputStream fileStream = null;
            InputStream imageStream = null;
            try {
                // Files in the magazine folder are stored encrypted.
                fileStream = new FileInputStream(mFile);
                // A null stream ends the work with a null result, which doOnMainThread treats as
                // no image.
                imageStream = Encryption.decryptInputStream(fileStream);
                if (imageStream == null) {
                    return null;
                }
                if (mIsGif) {
                    Movie movie = Movie.decodeStream(imageStream);
                    if (movie != null) {
                        mOriginalSize.set(movie.width(), movie.height());
                    }
                    return movie;
                }
                // mOriginalSize is handed to the decoder, since showImage reads it for bitmaps as
                // well as for GIFs.
                return BitmapToolbox.decodeStreamForSafeSize(imageStream, mOriginalSize);
            } catch (IOException e) {
                Log.w(LOG_TAG, "image could not be read: " + mFile, e);
                return null;
            } finally {
                // Both streams are closed separately because the decrypting stream may be null
                // while the file stream is open.
                closeQuietly(fileStream);
                closeQuietly(imageStream);
            }
        }

        @Override
        public void doOnMainThread(Object result) {
            // Cleared first, so that a later unload does not try to remove a task that has
            // finished.
            mSetImageTask = null;
            if (result != null) {
                showImage(result, mOriginalSize.x, mOriginalSize.y);
            }
            // Runs for a null result too, so a failed decode still reports the load.
            onImageDone();
        }

        private void closeQuietly(InputStream is) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
