/*
 * Loads one article image into an ImageView. downloadImage queues a LoadManager worker whose
 * main-thread step either reuses a non-empty file already in the container's destination directory
 * or starts a FileDownloader for mImageUrl. Both paths end in
 * ImageDownloadListener.onDownloadComplete, which opens the file and queues SetBitmapImageWorker
 * to decrypt and decode it off the main thread, then set it on the view. The context must
 * implement SmarticleContainerInterface, which supplies the destination directory and the
 * LoadManager. mDownloaded stops a second scheduling, and mDownloadStopped, set by
 * stopImageDownload, makes callbacks already in flight drop their results.
 */
package com.zenratra.keosklib.viewer.smarticle.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.FileDownloader;
import com.zenratra.keosklib.serverapi.article.ArticleCoverImageInfo;
import com.zenratra.keosklib.serverapi.article.ArticleItem;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.SimpleDataDownloadListener;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;
import com.zenratra.keosklib.viewer.smarticle.helper.AlphaImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class loads article images.
 */
public class ArticleImageViewController {

    private static final String LOG_TAG = ArticleImageViewController.class.getSimpleName();

    private static final int ANIM_DURATION = 300;

    /**
     * Sentinel compared with == against the stored alpha; any other value means the view stays
     * invisible until a bitmap is set.
     */
    public static final float DONT_FADE_IN_IMAGE = -1;
    private static final int MAX_ALPHA = 255;

    private ImageView mImageView;

    private final Context mContext;
    /**
     * True from the moment downloadImage schedules work until stopImageDownload; blocks repeated
     * scheduling in between.
     */
    private boolean mDownloaded = false;
    /**
     * Checked by both the download listener and the bitmap worker so late callbacks after a stop
     * do nothing.
     */
    private boolean mDownloadStopped = false;
    private float mFadeInImageAfterLoadedToAlpha = DONT_FADE_IN_IMAGE;
    private boolean mAnimatedFade = true;

    private String mImageUrl;

    // the image size is taken from one of these values.
    private ArticleItem mArticleItem;
    private ArticleCoverImageInfo mArticleCoverImageInfo;

    protected LoadManager.LoadManagerTask mDownLoadTask;
    private LoadManager.LoadManagerTask mSetBitmapImageTask;

    private FileDownloader mFileDownloader;
    private ImageDownloadListener mImageDownloadListener;


    /**
     * The interface check comes before init() because the listener built there casts the context
     * to read the destination directory.
     */
    public ArticleImageViewController(Context context) {
        mContext = context;

        if (!(mContext instanceof SmarticleContainerInterface)) {
            throw new RuntimeException("Context must implement the SmarticleContainerInterface");
        }

        init();
    }


    /**
     * Creates a plain ImageView lazily on first use, so callers that never set one still get a
     * view.
     */
    public ImageView getImageView() {
        if (mImageView == null) {
            mImageView = new ImageView(mContext);
        }
        return mImageView;
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public void setImageView(AlphaImageView imageView) {
        mImageView = imageView;
    }

    /**
     * Sets the alpha the image is shown with after it was loaded.
     * DONT_FADE_IN_IMAGE shows the image right away.
     */
    public void fadeInImageAfterLoadedToAlpha(float alpha, boolean animated) {
        // The view must exist before this, since getImageView below creates it when none was set,
        // so the null check further down never fails.
        mFadeInImageAfterLoadedToAlpha = alpha;
        mAnimatedFade = animated;

        // set invisible to fade it in later
        if (mFadeInImageAfterLoadedToAlpha == DONT_FADE_IN_IMAGE) {
            getImageView().setVisibility(View.VISIBLE);
        } else {
            getImageView().setVisibility(View.INVISIBLE);
        }
        if (mImageView != null) {
            // Animated fade is only posted when the view is attached (has a handler) and already
            // shows a drawable; otherwise the fade runs later, after the bitmap is set in
            // SetBitmapImageWorker.
            if (animated) {
                if (mImageView.getHandler() != null && mImageView.getDrawable() != null) {
                    mImageView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            fadeInImage();
                        }
                    });
                }
            } else {
                // Non-animated fade makes the view visible right away, even if no bitmap has been
                // loaded yet.
                fadeInImage();
            }
        }
    }

    public void setArticleItem(ArticleItem articleItem) {
        mArticleItem = articleItem;
    }

    public ArticleItem getArticleItem() {
        return mArticleItem;
    }

    public void setArticleCoverImageInfo(ArticleCoverImageInfo articleCoverImageInfo) {
        mArticleCoverImageInfo = articleCoverImageInfo;
    }

    public ArticleCoverImageInfo getArticleCoverImageInfo() {
        return mArticleCoverImageInfo;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void downloadImage() {
        // The image view must already be set or created via getImageView, since its drawable is
        // read here; a view that already shows an image is not reloaded.
        if (!mDownloaded && mImageView.getDrawable() == null) {
            mDownloaded = true;
            mDownloadStopped = false;

            LoadManager.WorkerCallable loadArticleList = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD) {
                @Override
                public Object doInBackground() {
                    // No background work is needed; everything happens in doOnMainThread.
                    return null;
                }

                @Override
                public void doOnMainThread(Object object) {
                    String imageFileName = Util.getArticleFileName(mImageUrl);
                    // A null file name skips everything, yet mDownloaded stays true, so later
                    // calls do nothing until stopImageDownload resets it.
                    if (imageFileName != null) {
                        final File dstDir = ((SmarticleContainerInterface) mContext).getDestinationDir();

                        File imageFile = new File(dstDir + File.separator + imageFileName);
                        // An existing non-empty file is treated as already downloaded and handed
                        // straight to the listener, skipping the network.
                        if (imageFile.exists() && imageFile.length() > 0) {
                            Log.d(LOG_TAG, "loading image from device " + mImageUrl);
                            mImageDownloadListener.onDownloadComplete(null, false, imageFileName);
                        } else {
                            Log.d(LOG_TAG, "downloading image " + mImageUrl);
                            mFileDownloader.downloadFile(mImageUrl, mImageDownloadListener, dstDir, imageFileName);
                        }
                    }
                }
            };
            // Kept so stopImageDownload can remove the worker if it has not run yet.
            mDownLoadTask = ((SmarticleContainerInterface) mContext).getLoadManager().executeLoadWorker(loadArticleList);
        }
    }

    public void stopImageDownload() {
        // Clearing mDownloaded lets a later downloadImage call start over.
        mDownloaded = false;
        mDownloadStopped = true;
        LoadManager loadManager = ((SmarticleContainerInterface) mContext).getLoadManager();

        if (mDownLoadTask != null) {
            loadManager.removeLoadWorker(mDownLoadTask);
        }
        mFileDownloader.cancelDownloads(false);
        if (mSetBitmapImageTask != null) {
            loadManager.removeLoadWorker(mSetBitmapImageTask);
            mSetBitmapImageTask = null;
        }
    }

    /**
     * Article item size wins over cover info; with neither set the result is {0, 0}.
     */
    public int[] getImageSize() {
        int width = 0;
        int height = 0;
        if (mArticleItem != null) {
            width = mArticleItem.getSize().getWidth();
            height = mArticleItem.getSize().getHeight();
        } else if (mArticleCoverImageInfo != null) {
            width = mArticleCoverImageInfo.getWidth();
            height = mArticleCoverImageInfo.getHeight();
        }
        return new int[]{width, height};
    }

    private void init() {
        mImageDownloadListener = new ImageDownloadListener();
        mFileDownloader = new FileDownloader();
    }

    private void fadeInImage() {
        if (mFadeInImageAfterLoadedToAlpha == DONT_FADE_IN_IMAGE) {
            return;     // nothing to do here
        }

        mImageView.setVisibility(View.VISIBLE);
    }

    private class ImageDownloadListener extends SimpleDataDownloadListener {

        /**
         * Read once when the listener is built in init, so it reflects the container's directory
         * at construction time.
         */
        private final File mDestinationDir;

        public ImageDownloadListener() {
            super();
            mDestinationDir = ((SmarticleContainerInterface) mContext).getDestinationDir();
        }

        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask dataDownloaderTask) {

        }

        @Override
        public void onDownloadAbort(boolean cancelled, String message) {
            Log.d(LOG_TAG, "image download failed " + message + " for " + mImageUrl);
            // show the image anyway if a file for it is already on the device
            File imageFile = new File(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
            if (imageFile.exists() && imageFile.length() > 0) {
                onDownloadComplete(null, false, null);
            }
        }

        @Override
        public void onDownloadComplete(Void data, boolean loadedFromCache, String fileName) {
            try {
                if (mDownloadStopped) {
                    return;
                }
                // The path is rebuilt from mImageUrl rather than taken from fileName, because the
                // abort path passes null for it.
                FileInputStream inputStream = new FileInputStream(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
                // The stream is handed to the worker, which closes it after decoding; if the file
                // is missing the exception is only printed and no bitmap is set.
                mSetBitmapImageTask = ((SmarticleContainerInterface) mContext).getLoadManager().executeLoadWorker(new SetBitmapImageWorker(inputStream));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private class SetBitmapImageWorker extends LoadManager.WorkerCallable {

        private final InputStream mInputStream;

        public SetBitmapImageWorker(InputStream inputStream) {
            // Queued with PRELOAD priority, while the download worker uses LOAD.
            super(Priority.PRELOAD);
            mInputStream = inputStream;
        }

        @Override
        public Object doInBackground() {
            // Decryption wraps the raw file stream, and both streams are closed below once
            // decoding has finished.
            InputStream decryptedInputStream = Encryption.decryptInputStream(mInputStream);
            Bitmap bitmap = BitmapToolbox.decodeStreamForSafeSize(decryptedInputStream, new Point());
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (decryptedInputStream != null) {
                try {
                    decryptedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A result is returned even when decoding gave a null bitmap; doOnMainThread logs that
            // case.
            ImageAndSize imageAndSize = new ImageAndSize();
            imageAndSize.scaledImage = bitmap;
            return imageAndSize;
        }

        @Override
        public void doOnMainThread(Object object) {
            // Checked again here because a stop can arrive while decoding runs in the background.
            if (mDownloadStopped) {
                return;
            }
            ImageAndSize imageAndSize = (ImageAndSize) object;
            if (imageAndSize != null) {
                if (imageAndSize.scaledImage != null) {
                    mImageView.setImageBitmap(imageAndSize.scaledImage);
                    if (mFadeInImageAfterLoadedToAlpha != DONT_FADE_IN_IMAGE) {
                        // Visibility is restored only through a post on the view's handler, so a
                        // detached view stays invisible.
                        if (mImageView.getHandler() != null) {
                            mImageView.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    fadeInImage();
                                }
                            });
                        }
                    }
                } else {
                    Log.d(LOG_TAG, "image bitmap null " + mImageUrl);
                }
            }
            Log.d(LOG_TAG, "image downloaded " + mImageUrl);
        }

        private class ImageAndSize {
            public Bitmap scaledImage;
        }
    }

}
