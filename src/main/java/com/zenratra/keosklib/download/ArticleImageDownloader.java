package com.zenratra.keosklib.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.SimpleDataDownloadListener;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Singleton instance waiting for article-urls, then loading and displaying the images.
 */
public class ArticleImageDownloader {

    // CONSTANTS
    private static final String LOG_TAG = ArticleImageDownloader.class.getSimpleName();

    // VARIABLES ON SINGLETON LEVEL
    private HashMap<String, Bitmap> mUrlImageMap;
    /**
     * Holds the views waiting for an image still being loaded; an entry is removed once its bitmap
     * is delivered, so each view receives the image once.
     */
    private HashMap<String, ImageView> mUrlImageViewMap;
    private FileDownloader mFileDownloader;
    private LoadManager mLoadManager;

    // INSTANCE OF THIS SINGLETON
    private static ArticleImageDownloader instance = null;

    /**
     * Get the one and only instance of this singleton
     * @return The one and only instance of this singleton
     */
    public static ArticleImageDownloader getInstance() {
        // Lazy creation without synchronization; it relies on all callers being on one thread,
        // otherwise two instances could be created.
        if(null == instance) instance = new ArticleImageDownloader();
        return instance;
    }
    /**
     * Private constructor of singleton
     */
    private ArticleImageDownloader() {
        mUrlImageMap = new HashMap<>();
        mUrlImageViewMap = new HashMap<>();
        mFileDownloader = new FileDownloader();
        mLoadManager = new LoadManager();
    }

    /**
     * Resets all image-associations
     */
    public void clearImages() {
        mUrlImageViewMap.clear();
        mUrlImageMap.clear();
    }

    /**
     * Download the image and apply it to an image-view
     * @param context The context to get the cache directory
     * @param magName The magazine whose article-viewer folder stores the image
     * @param imageUrl The url of the image
     * @param optionalImageView If set set the image to the image-view, else we only collect images
*                          so they afterwards can directly be applied to image-views
     */
    public void downloadImage(final Context context, final String magName, String imageUrl,
                              final ImageView optionalImageView) {
        // Get a possible file-name of the image on the disc and check whether it already exist
        if(null == imageUrl || imageUrl.equals("") ) return;
        // Bitmaps already loaded are kept in memory for the lifetime of the singleton until
        // clearImages is called, so a second request for the same url is served directly.
        Bitmap b = mUrlImageMap.get(imageUrl);
        if(b == null) {
            final String filename = Util.getArticleFileName(imageUrl);
            if (null == filename) return;
            try {
                // Registering the view before starting the load lets imageLoaded find it when the
                // worker finishes. A later request for the same url replaces the earlier view, so
                // only the last one is updated.
                if (null != optionalImageView) mUrlImageViewMap.put(imageUrl, optionalImageView);

                // Load the bitmap image (may take a while, so we -re downloading asynchronously)
                final File destDir = Paths.createFolder(
                        Paths.getPath(context, Paths.PathType.MAG_ARTICLE_VIEWER, magName));
                final File pathToImage = new File(destDir + File.separator + filename);
                final ImageDownloadListener downloadListener = new ImageDownloadListener(imageUrl, destDir);
                // A zero-length file is treated as absent and downloaded again, so an interrupted
                // earlier write does not block the image.
                if (pathToImage.exists() && pathToImage.length() > 0) {
                    // Load the image bitmap from the device
                    Log.d(LOG_TAG, "loading image from device " + imageUrl);
                    // Reuses the listener's completion path so local and downloaded images are
                    // decoded the same way; the filename argument is ignored by the listener.
                    downloadListener.onDownloadComplete(null, false, filename);
                } else {
                    // Download the image bitmap
                    Log.d(LOG_TAG, "downloading image " + imageUrl);
                    mFileDownloader.downloadFile(imageUrl, downloadListener, destDir, filename);
                }
            } catch (Paths.MediaNotMountedException e) {
                e.printStackTrace();
            }
        } else if (optionalImageView != null) {
            //bereits geladenes Bitmap wird direkt angezeigt
            optionalImageView.setImageBitmap(b);
        }

    }

    /**
     * Deliver the image to the given image-view
     * @param imageUrl The url of the image
     * @param bitmapImage The bitmap image to be displayed
     */
    private void imageLoaded(final String imageUrl, final Bitmap bitmapImage) {
        if(null == bitmapImage) return;
        mUrlImageMap.put(imageUrl, bitmapImage);
        final ImageView imageView = mUrlImageViewMap.remove(imageUrl);
        if(null != imageView) imageView.setImageBitmap(bitmapImage);
    }

    /**
     * Listen for finished image-downloads and apply the loaded image towards the image-view
     */
    private class ImageDownloadListener extends SimpleDataDownloadListener {

        private final File mDestinationDir;
        private final String mImageUrl;

        public ImageDownloadListener(final String imageUrl, final File destinationDir) {
            mDestinationDir = destinationDir;
            mImageUrl = imageUrl;
        }

        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
        }

        /**
         * An abort can also be reported when the file already exists, so an existing non-empty
         * file is still decoded rather than dropped.
         */
        @Override
        public void onDownloadAbort(final boolean cancelled, final String pMessage) {
            Log.d(LOG_TAG, "image download failed " + pMessage + " for " + mImageUrl);
            // Possible, that we -re here, since a file has already been downloaded - then everything
            // o.k and the file can be opened
            final File testFile = new File(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
            if(testFile.exists() && testFile.length() > 0) onDownloadComplete(null, false, null);
        }

        /**
         * The file path is rebuilt from the url, not taken from the filename parameter, which may
         * be null when called from onDownloadAbort. The stream is handed to the worker, which
         * closes it.
         */
        @Override
        public void onDownloadComplete(Void result_, boolean loaded_from_cache, String filename) {
            try {
                // Create the image and apply it on the image-view
                FileInputStream imageStream = new FileInputStream(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
                mLoadManager.executeLoadWorker(new SetBitmapImageWorker(imageStream, mImageUrl));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Execute worker so that image scaling is done in a background thread
     * and when finished set image
     */
    private class SetBitmapImageWorker extends LoadManager.WorkerCallable {

        // VARIABLES
        private final InputStream mInputStream;
        private final String mImageUrl;

        // CONSTRUCTOR
        public SetBitmapImageWorker(final InputStream inputStream, final String imageUrl) {
            // Runs at preload priority in the load manager queue.
            super(LoadManager.WorkerCallable.Priority.PRELOAD);
            mInputStream = inputStream;
            mImageUrl = imageUrl;
        }

        @Override
        public Object doInBackground() {
            // Article images are stored encrypted, so the stream is decrypted before decoding.
            // Both the raw and the decrypted stream are closed below whether or not decoding
            // succeeded.
            InputStream inputStream = Encryption.decryptInputStream(mInputStream);
            final Bitmap bitmap = BitmapToolbox.decodeStreamForSafeSize(inputStream, new Point());

            ImageAndSize imageAndSize = new ImageAndSize();
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            imageAndSize.scaledImage = bitmap;
            return imageAndSize;
        }

        /**
         * Runs on the main thread, so touching the image views and maps in imageLoaded is done
         * from one thread. A null bitmap is only logged and the waiting view keeps its entry.
         */
        @Override
        public void doOnMainThread(final Object result) {
            ImageAndSize bitmapHolder = (ImageAndSize) result;
            if (null != bitmapHolder) {
                Bitmap image = bitmapHolder.scaledImage;
                if ((null != image)) {
                    imageLoaded(mImageUrl, image);
                } else Log.d(LOG_TAG, "image bitmap null " + mImageUrl);
            }
            Log.d(LOG_TAG, "image downloaded " + mImageUrl);
        }


        private class ImageAndSize {
            public Bitmap scaledImage;
        }
    }
}
