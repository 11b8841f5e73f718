/*
 * A full-screen layout holding a zoomable image view and a centred progress spinner for one
 * gallery file. The constructor builds its own thread pool and a downloader sized to the screen.
 * It starts loading only if the file already exists and is non-empty; otherwise onRefreshRequested
 * tries again later. When the image view reports a drawn image, the spinner is removed and
 * mImageIsSet stops further reloads. The image view joins the layout only through preload and
 * leaves it through unload, separately from loading.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.util.Util;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GalleryImageLayout extends RelativeLayout {
    private final GalleryZoomImageView mImageView;
    private final String mDirPath;
    private final ImageDownloader mImageDownloader;
    private final String mFileName;
    private final ProgressBar mProgressBar;
    /**
     * Set to true by the draw listener and never reset, not even by unload.
     */
    private boolean mImageIsSet;


    public GalleryImageLayout(Context context, String dirPath, String filename) {
        super(context);
        mImageView = new GalleryZoomImageView(context);
        LinkedBlockingQueue<Runnable> galleryDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        // Same settings as the grid adapter's pool: with an unbounded queue, at most 25 threads
        // run, and idle threads end after 1 second.
        ThreadPoolExecutor galleryDownloadExecutor = new ThreadPoolExecutor(25, 128, 1L, TimeUnit.SECONDS, galleryDownloadWorkQueue);
        galleryDownloadExecutor.allowCoreThreadTimeOut(true);
        mImageIsSet = false;
        mDirPath = dirPath;
        mFileName = filename;

        // Make the image fill the entire layout
        mImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Make the layout fill the entire screen
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Add a progress bar until image is ready
        mProgressBar = new ProgressBar(context);
        // Size in pixels, centred by the rule on the next line.
        LayoutParams progressBarLayoutParams = new LayoutParams(100, 100);
        progressBarLayoutParams.addRule(CENTER_IN_PARENT);

        // Once an image is drawn, the spinner is removed and later refresh requests no longer
        // reload the file.
        mImageView.setDrawListener(new GalleryZoomImageView.DrawListener() {
            @Override
            public void onImageDrawn() {
                mImageIsSet = true;
                removeView(mProgressBar);
            }
        });
        // The spinner is added first; preload later adds the image view and brings it to the
        // front, above the spinner.
        addView(mProgressBar, progressBarLayoutParams);

        mImageDownloader = new ImageDownloader(true, new File(dirPath), 50, 30, -1, null);
        mImageDownloader.setCustomExecutor(galleryDownloadExecutor);
        // Uses the screen size from Util rather than a cell size, because this image fills the
        // whole screen.
        mImageDownloader.setInSampleSize(0, true, Util.getScreenWidth(getContext(), true), Util.getScreenHeight(getContext(), true));

        // The path is plain concatenation, so the file is found only if dirPath ends with a
        // separator, e.g. "/x/imgs/" + "a.jpg".
        File testFile = new File(dirPath + filename);
        // For a missing or zero-length file, nothing is requested until onRefreshRequested finds
        // the file ready.
        if(testFile.exists() && testFile.length() > 0){
            mImageDownloader.downloadImage(AbstractGenericDownloader.FILE_URL_PREFIX + filename, mImageView, null, null, null, 0, 0L);
        }
    }

    public void preload(){
        // Calling this twice without unload in between throws IllegalStateException, because the
        // image view would already have a parent.
        addView(mImageView);
        mImageView.bringToFront();
    }

    public void unload(){
        if(mImageView != null){
            // Drops the drawable before detaching, so the removed view no longer holds the image.
            mImageView.setImageDrawable(null);
            clearAnimation();
            removeView(mImageView);
        }
    }

    public void onRefreshRequested(){
        File testFile = new File(mDirPath + mFileName);
        // Loads only when the file is now present and non-empty and no image has been drawn yet,
        // so repeated refreshes do not reload a shown page.
        if(testFile.exists() && testFile.length() > 0 && !mImageIsSet){
            mImageDownloader.downloadImage(AbstractGenericDownloader.FILE_URL_PREFIX + mFileName, mImageView, null, null, null, 0, 0L);
        }
    }
}
