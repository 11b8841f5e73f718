/*
 * Shows one image at a time from the child items of an ArticleItem, with left and right buttons
 * that wrap around at both ends. Each image is looked up first in an in-memory map keyed by url,
 * then as a file in the container's destination directory, and otherwise downloaded there by a
 * FileDownloader. However the file arrives, ImageDownloadListener opens it and gives a
 * SetBitmapImageWorker to the container's LoadManager. The worker decrypts and decodes the file
 * off the main thread, then passes the bitmap to imageLoaded. setArticleItem must be called before
 * the view is attached, because onAttachedToWindow finds the image and button views in the layout
 * and immediately loads the current item.
 */
package com.zenratra.keosklib.viewer.smarticle.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.FileDownloader;
import com.zenratra.keosklib.serverapi.article.ArticleItem;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.SimpleDataDownloadListener;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * This is an endless paging gallery. Always one image with a left and right button. The currently visible image
 * is loaded from the device or downloaded, and cached by its url.
 */
public class ImageGallery extends RelativeLayout {

    private static final String LOG_TAG = "ImageGallery";
    /**
     * Maps each image url to its decoded bitmap. It is created anew in onAttachedToWindow, so a
     * reattached gallery starts with an empty map.
     */
    private HashMap<String, Bitmap> mUrlImageMap;
    private FileDownloader mFileDownloader;
    /**
     * Index into mArticleItem.getItems() of the image shown or being loaded; loadItem sets it
     * before any loading starts.
     */
    private int mCurrentPosition = 0;

    private ArticleItem mArticleItem;
    private ImageView mImageView;
    private AppCompatTextView mLeftButtonView;
    private AppCompatTextView mRightButtonView;
    private final Context mContext;
    private LoadManager.LoadManagerTask mSetBitmapImageTask;
    protected LoadManager.LoadManagerTask mDownLoadTask;

    public ImageGallery(Context context) {
        super(context);
        mContext = context;
        // Later code casts the context to SmarticleContainerInterface to get the destination
        // directory and the load manager, so construction fails here rather than at the first
        // load; the other constructors check the same thing.
        if (!(context instanceof SmarticleContainerInterface)) {
            throw new RuntimeException("Context must implement the SmarticleContainerInterface");
        }
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!(context instanceof SmarticleContainerInterface)) {
            throw new RuntimeException("Context must implement the SmarticleContainerInterface");
        }
    }

    public ImageGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        if (!(context instanceof SmarticleContainerInterface)) {
            throw new RuntimeException("Context must implement the SmarticleContainerInterface");
        }
    }


    public ImageGallery(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        if (!(context instanceof SmarticleContainerInterface)) {
            throw new RuntimeException("Context must implement the SmarticleContainerInterface");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The map, downloader and child views are set up at attach time, so the layout's children
        // must already exist when the view is attached.
        mUrlImageMap = new HashMap<>();
        mFileDownloader = new FileDownloader();
        mImageView = (ImageView) this.findViewById(R.id.gallery_image_view);
        mLeftButtonView = (AppCompatTextView) this.findViewById(R.id.gallery_left);
        mRightButtonView = (AppCompatTextView) this.findViewById(R.id.gallery_right);

        OnClickListener buttonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraparound example with 4 items: left at position 0 goes to 3, and right at
                // position 3 goes to 0. A click from any other view reloads the same position.
                int previousPosition = mCurrentPosition;
                int nextPosition = mCurrentPosition;
                if (v == mLeftButtonView) {
                    if (previousPosition > 0) {
                        nextPosition = previousPosition - 1;
                    } else {
                        nextPosition = mArticleItem.getItems().size() - 1;
                    }
                } else if (v == mRightButtonView) {
                    nextPosition = previousPosition + 1;
                    if (nextPosition >= mArticleItem.getItems().size()) {
                        nextPosition = 0;
                    }
                }
                loadItem(nextPosition);
            }
        };

        mLeftButtonView.setOnClickListener(buttonClickListener);
        mRightButtonView.setOnClickListener(buttonClickListener);

        // On first attach this loads position 0, so mArticleItem must be set and must have at
        // least one item.
        loadItem(mCurrentPosition);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setArticleItem(ArticleItem articleItem) {
        mArticleItem = articleItem;
    }

    public ArticleItem getCurrentArticleItem() {
        // Returns the child item at the current position, not the article item passed to
        // setArticleItem.
        return mArticleItem.getItems().get(mCurrentPosition);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    private void loadItem(int position) {
        mCurrentPosition = position;
        String imageUrl = mArticleItem.getItems().get(mCurrentPosition).getUrl();

        // A null or empty url stops here after mCurrentPosition has already moved, so the image
        // view keeps its previous bitmap.
        if (imageUrl == null || imageUrl.equals("")) {
            return;
        }
        Bitmap bitmap = mUrlImageMap.get(imageUrl);
        if (bitmap == null) {
            String imageFileName = Util.getArticleFileName(imageUrl);
            // When no file name can be derived from the url, nothing is loaded and the view is
            // left unchanged.
            if (imageFileName != null) {
                File destinationDir = ((SmarticleContainerInterface) mContext).getDestinationDir();

                File preloadImageFile = new File(destinationDir + File.separator + imageFileName);
                ImageDownloadListener imageDownloadListener = new ImageDownloadListener(imageUrl);

                // A missing or zero-length file counts as not yet downloaded. An existing
                // non-empty file skips the network and goes straight to the listener's completion
                // path, which decodes it.
                if (!preloadImageFile.exists() || preloadImageFile.length() == 0) {
                    Log.d(LOG_TAG, "downloading image " + imageUrl);
                    mFileDownloader.downloadFile(imageUrl, imageDownloadListener, destinationDir, imageFileName);
                } else {
                    Log.d(LOG_TAG, "loading image from device " + imageUrl);
                    imageDownloadListener.onDownloadComplete(null, false, imageFileName);
                }
            }
        } else {
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Every decoded bitmap is cached, but it is shown only if its url still matches the item at
     * the current position. For example, after two quick right clicks, the image for position 1
     * may finish while position 2 is current; it is cached but not displayed.
     */
    private void imageLoaded(String imageUrl, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mUrlImageMap.put(imageUrl, bitmap);
        if (imageUrl.equals(mArticleItem.getItems().get(mCurrentPosition).getUrl())) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    private class ImageDownloadListener extends SimpleDataDownloadListener {

        private final String mImageUrl;
        private final File mDestinationDir;

        public ImageDownloadListener(String imageUrl) {
            mDestinationDir = ((SmarticleContainerInterface) mContext).getDestinationDir();
            mImageUrl = imageUrl;
        }

        @Override
        public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {

        }

        @Override
        public void onDownloadAbort(boolean cancelled, String message) {
            Log.d(LOG_TAG, "image download failed " + message + " for " + mImageUrl);
            // Even after an abort, a non-empty file at the expected path is decoded and shown.
            File imageFile = new File(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl)) ;
            if (imageFile.exists() && imageFile.length() > 0) {
                onDownloadComplete(null, false, null);
            }
        }

        @Override
        public void onDownloadComplete(Void data, boolean fromCache, String filename) {
            FileInputStream inputStream;
            try {
                // The stream opened here is handed to the worker, which closes it. If the file
                // cannot be opened, only the stack trace is printed and no image is shown.
                inputStream = new FileInputStream(mDestinationDir + File.separator + Util.getArticleFileName(mImageUrl));
                LoadManager loadManager = ((SmarticleContainerInterface) mContext).getLoadManager();
                mSetBitmapImageTask = loadManager.executeLoadWorker(new SetBitmapImageWorker(inputStream, mImageUrl));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private class SetBitmapImageWorker extends LoadManager.WorkerCallable {

        private final InputStream mInputStream;
        private final String mImageUrl;

        public SetBitmapImageWorker(InputStream inputStream, String imageUrl) {
            // Submitted with PRELOAD priority to the container's LoadManager.
            super(Priority.PRELOAD);
            mInputStream = inputStream;
            mImageUrl = imageUrl;
        }

        /**
         * Runs off the main thread. It wraps the file stream in decryption and decodes it with
         * BitmapToolbox, passing an empty Point. Both streams are closed after decoding, whatever
         * the result. scaledImage may be null.
         */
        @Override
        public Object doInBackground() {
            ImageAndSize imageAndSize = new ImageAndSize();
            InputStream decrypted = Encryption.decryptInputStream(mInputStream);
            imageAndSize.scaledImage = BitmapToolbox.decodeStreamForSafeSize(decrypted, new Point());
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (decrypted != null) {
                try {
                    decrypted.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            return imageAndSize;
        }

        @Override
        public void doOnMainThread(Object result) {
            // Runs on the main thread, so it can update the image view through imageLoaded; a null
            // bitmap is only logged.
            ImageAndSize imageAndSize = (ImageAndSize) result;
            if (imageAndSize != null) {
                if (imageAndSize.scaledImage != null) {
                    imageLoaded(mImageUrl, imageAndSize.scaledImage);
                } else {
                    Log.d(LOG_TAG, "image bitmap null " + mImageUrl);
                }
            }

            Log.d(LOG_TAG, "image downloaded " + mImageUrl);
        }

        /**
         * Holds only the decoded bitmap that is passed from doInBackground to doOnMainThread.
         */
        private class ImageAndSize {

            public Bitmap scaledImage;
        }

    }
}
