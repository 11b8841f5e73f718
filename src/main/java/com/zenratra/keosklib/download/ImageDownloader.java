/*
 * Downloads images as Bitmaps and shows them in ImageViews, using each view's tag to hold its
 * current DataDownloaderTask. downloadImage first asks cancelPotentialDownload whether to start,
 * then passes the base download a listener that holds the view weakly. The listener tags the view
 * when the download starts, and checks that tag before touching the view on completion or abort.
 * Decoding reads the bounds first, then decodes with an inSampleSize that is either fixed or
 * computed from a required size. These sample-size fields are shared by every download on one
 * instance.
 */
package com.zenratra.keosklib.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class ImageDownloader extends AbstractGenericDownloader<Bitmap> {

    private static final String LOG_TAG = "ImageDownloader";

    // values to calculate inSampleSize for Bitmap downsampling after decoding
    private int mInSampleSize = 1;
    private int mRequiredHeight = 0;
    private int mRequiredWidth = 0;
    private boolean mAutoCalculateSampleSize = false;


    public interface SimpleImageDownloadListener {
        void onDownloadStarted();
        void onDownloadFinished(ImageView imageView);
        void onDownloadAborted(boolean cancelled, String statusData);
    }

    public ImageDownloader(boolean cacheToMemory, File cacheDir, int maxCacheSizeInBytes, int cachePreDefinedCapacity, int maxNumOfConcurrentDLTasks, String uniqueName) {
        super(cacheToMemory, cacheDir, maxCacheSizeInBytes, cachePreDefinedCapacity, maxNumOfConcurrentDLTasks,uniqueName, false);
    }

    /**
     * In auto mode only the required size is stored, and mInSampleSize keeps its old value until a
     * decode computes a new one. In fixed mode only inSampleSize is stored.
     */
    public void setInSampleSize(int inSampleSize, boolean autoCalculateSampleSize, int requiredWidth, int requiredHeight){
        mAutoCalculateSampleSize = autoCalculateSampleSize;
        if(autoCalculateSampleSize){
            mRequiredWidth = requiredWidth;
            mRequiredHeight = requiredHeight;
        }else {
            mInSampleSize = inSampleSize;
        }
    }

    /**
     * Nothing starts when the view is already tagged with a task for this same URL, and a task for
     * a different URL is cancelled first. A null imageView always starts a download.
     */
    public void downloadImage(String url, ImageView imageView, Drawable placeholderDrawable, Drawable failedBitmap, SimpleImageDownloadListener simpleImageDownloadListener, int connectionTimeOut, long connectionBackOffTime){
        if (ImageDownloadListener.cancelPotentialDownload(url, imageView)) {
            ImageDownloadListener imageDownloadListener = new ImageDownloadListener(url, imageView, placeholderDrawable, failedBitmap, simpleImageDownloadListener);
            super.download(url, imageDownloadListener, null, connectionTimeOut, connectionBackOffTime);
        }
    }

    public void downloadImage(String url, ImageView imageView, Drawable placeholderDrawable, Drawable failedBitmap, SimpleImageDownloadListener simpleImageDownloadListener, String cachDir, int connectionTimeOut, long connectionBackOffTime){
        if (ImageDownloadListener.cancelPotentialDownload(url, imageView)) {
            ImageDownloadListener imageDownloadListener = new ImageDownloadListener(url, imageView, placeholderDrawable, failedBitmap, simpleImageDownloadListener);
            super.download(url, imageDownloadListener, cachDir, connectionTimeOut, connectionBackOffTime);
        }
    }

    /**
     * The tag must be a DataDownloaderTask or null, or the cast throws. Clearing the tag makes
     * isStillBoundToView false, so a later non-cached completion or an abort for that task leaves
     * the view alone.
     */
    public static void cancelImageDownload(ImageView imageView){
        AbstractGenericDownloader.DataDownloaderTask dataDownloaderTask = (AbstractGenericDownloader.DataDownloaderTask) imageView.getTag();
        if (dataDownloaderTask != null) {
            dataDownloaderTask.cancel(true);
            imageView.setTag(null);
        }
    }


    private BitmapFactory.Options getBitmapOptions(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = mInSampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Divides the image's shorter side by the matching required dimension, rounds the result, and
     * raises odd results to the next even number. With 100x100 required, an 800x600 image gives
     * round(600/100)=6. A 300x500 image gives 3, which is raised to 4. An image within bounds
     * keeps 1, which is raised to 2.
     */
    public void calculateInSampleSize(BitmapFactory.Options imgOpts){
        int mImageHeight = imgOpts.outHeight;
        int mImageWidth = imgOpts.outWidth;
        // Calculate inSampleSize
        int inSampleSize = 1;

        if (mImageHeight > mRequiredHeight|| mImageWidth > mRequiredWidth) {
            if (mImageWidth > mImageHeight) {
                inSampleSize = Math.round((float)mImageHeight / (float)mRequiredHeight);
            } else {
                inSampleSize = Math.round((float)mImageWidth / (float)mRequiredWidth);
            }
        }
        if(inSampleSize % 2 == 1){
            inSampleSize++;
        }
        mInSampleSize = inSampleSize;
    }

    @Override
    protected Bitmap deserializeDataFromByteArray(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Set to true to decode only the file bounds
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        if(mAutoCalculateSampleSize){
            // The byte-array path uses BitmapToolbox.calculateInSampleSize, while the file path
            // uses this class's own method, so the two paths can choose different sizes for one
            // image.
            mInSampleSize = BitmapToolbox.calculateInSampleSize(options, mRequiredWidth, mRequiredHeight);
        }
        // Oversized images in fixed mode are decoded at 2 for this decode only; mInSampleSize
        // keeps its configured value.
        BitmapFactory.Options decodeOptions = getBitmapOptions();
        // Auto mode never takes this branch. A larger fixed value is replaced too: with
        // mInSampleSize 4, an oversized image is decoded at 2.
        if(!mAutoCalculateSampleSize && (options.outHeight > BitmapToolbox.BITMAP_MAX_HEIGHT || options.outWidth > BitmapToolbox.BITMAP_MAX_WIDTH)){
            decodeOptions.inSampleSize=2;
        }

        // Decode actual bitmap data
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions);
    }

    /**
     * Reads the cached file through Encryption.decryptInputStream, does a bounds-only pass,
     * rewinds, and then decodes; any failure leaves the result null.
     */
    @Override
    protected Bitmap deserializeDataFromFile(File dataFile) {
        Bitmap bmp = null;
        InputStream in = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Set to true to decode only the file bounds
        options.inJustDecodeBounds = true;
        boolean oversized = false;

        try {
            in = Encryption.decryptInputStream(new FileInputStream(dataFile));
            BitmapFactory.decodeStream(in, null, options);
            if(mAutoCalculateSampleSize){
                calculateInSampleSize(options);
            }
            if(!mAutoCalculateSampleSize && (options.outHeight >BitmapToolbox.BITMAP_MAX_HEIGHT || options.outWidth > BitmapToolbox.BITMAP_MAX_WIDTH)){
                oversized = true;
            }
        } catch (FileNotFoundException e) {
            // If the file is missing, in stays null, so in.reset() throws inside the next try;
            // that exception is caught there and null is returned.
            e.printStackTrace();
        }

        // rewind the stream and decode the actual bitmap data
        try {
            // The bounds pass has consumed the stream, so it must be rewound before the real
            // decode. If the stream cannot be reset, the exception is caught below and null is
            // returned.
            in.reset();
            BitmapFactory.Options decodeOptions = getBitmapOptions();
            if (oversized) {
                decodeOptions.inSampleSize = 2;
            }
            bmp = BitmapFactory.decodeStream(in, null, decodeOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bmp;
    }

    /**
     * Caches the raw downloaded bytes rather than re-encoding the decoded Bitmap, so
     * deserializeDataFromFile later reads back the original image bytes.
     */
    @Override
    protected void serializeDataToStream(Bitmap data, byte[] imageData, OutputStream out) {
        // image data is always written through an encrypted output stream
        Encryption.encryptInputStream(new ByteArrayInputStream(imageData), Encryption.getEncryptedOutputStream(out));
    }

    /**
     * An ImageDownloadListener shows the downloaded bitmap in its ImageView, or the failure image if the download aborts.
     */
    private static class ImageDownloadListener extends BaseDataDownloadListener<Bitmap> {
        private final String mUrl;
        /**
         * Held weakly so that a pending download does not keep the view alive. Each callback
         * re-reads the reference and skips the view once it has been collected.
         */
        private final WeakReference<ImageView> mImageViewReference;
        private final Drawable mLoadingImage;
        private final Drawable mLoadingFailedImage;
        private final SimpleImageDownloadListener mSimpleImageDownloadListener;

        public ImageDownloadListener(String url, ImageView imageView, Drawable placeholderDrawable, Drawable failedBitmap, SimpleImageDownloadListener simpleImageDownloadListener){
            mUrl = url;
            mImageViewReference = new WeakReference<>(imageView);
            mLoadingImage = placeholderDrawable;
            mLoadingFailedImage = failedBitmap;
            mSimpleImageDownloadListener = simpleImageDownloadListener;
        }

        @Override
        public void onDownloadStart(AbstractGenericDownloader<Bitmap>.DataDownloaderTask task) {
            ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                // Later callbacks update the view only while this tag still carries mUrl, unless
                // the result came from the cache.
                imageView.setTag(task);
                imageView.setImageDrawable(mLoadingImage);

                // The placeholder is smoothed only if the view holds it as a BitmapDrawable.
                Drawable newDrawable = imageView.getDrawable();
                if (newDrawable instanceof BitmapDrawable) {
                    BitmapDrawable newBitmapDrawable = (BitmapDrawable) newDrawable;
                    newBitmapDrawable.setAntiAlias(true);
                    newBitmapDrawable.setFilterBitmap(true);
                }

            }
            if(mSimpleImageDownloadListener!=null){
                mSimpleImageDownloadListener.onDownloadStarted();
            }
        }

        @Override
        public void onDownloadComplete(Bitmap bitmap, boolean fromCache, String statusData) {
            ImageView imageView = mImageViewReference.get();
            // A cached result is shown without checking the tag, but a downloaded one is shown
            // only while the view's task still has this URL. A view that has been reused for
            // another image therefore keeps its newer content.
            if (imageView != null && (fromCache || isStillBoundToView(imageView))) {
                // display the image in the view
                imageView.setTag(null);
                imageView.setImageBitmap(bitmap);

                // setImageBitmap wraps the bitmap in a BitmapDrawable, which makes this cast hold.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bitmapDrawable != null) {
                    bitmapDrawable.setAntiAlias(true);
                    bitmapDrawable.setFilterBitmap(true);
                }
            }
            // Fires only for a non-null bitmap, and may pass a null view if the view was collected
            // or was given as null.
            if(mSimpleImageDownloadListener!=null && bitmap!=null){
                mSimpleImageDownloadListener.onDownloadFinished(imageView);
            }
        }

        @Override
        public void onDownloadAbort(boolean cancelled, String statusData) {
            ImageView imageView = mImageViewReference.get();
            // The failure image replaces the placeholder only while the view is still bound to
            // this URL. With no failure image, the placeholder stays.
            if (imageView != null && isStillBoundToView(imageView)) {
                Log.i(LOG_TAG, "Failed to download image: "+statusData);
                imageView.setTag(null);
                if(mLoadingFailedImage != null) {
                    imageView.setImageDrawable(mLoadingFailedImage);
                }
            }
            if(mSimpleImageDownloadListener!=null){
                mSimpleImageDownloadListener.onDownloadAborted(cancelled, statusData);
            }
        }

        /**
         * Returns true for a null view, for an untagged view, or for a view whose task has a
         * different URL, which is cancelled first. Returns false when the tagged task already has
         * this URL.
         */
        public static boolean cancelPotentialDownload(String url, ImageView imageView) {
            if(imageView==null){
                return true;
            }
            AbstractGenericDownloader.DataDownloaderTask bitmapDownloaderTask = (AbstractGenericDownloader.DataDownloaderTask) imageView.getTag();
            if (bitmapDownloaderTask != null) {
                if (!url.equals(bitmapDownloaderTask.getUrl())) {
                    // Cancel previous task
                    bitmapDownloaderTask.cancel(true);
                } else {
                    // The same URL is already being downloaded.
                    return false;
                }
            }
            return true;
        }
        /**
         * Only the URL is compared, so a newer task for the same URL also counts as bound.
         */
        private boolean isStillBoundToView(ImageView imageView){
            AbstractGenericDownloader.DataDownloaderTask bitmapDownloaderTask = (AbstractGenericDownloader.DataDownloaderTask) imageView.getTag();
            return (bitmapDownloaderTask != null && mUrl.equals(bitmapDownloaderTask.getUrl()));
        }
    }
}
