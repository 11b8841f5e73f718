/*
 * Waits for a download to complete, then ignores the received bytes and loads a Drawable from a
 * file instead. That file's path is the magazine's MAG_ARTICLE_VIEWER directory plus the given
 * file name. The file is decoded on an AsyncTask background thread, and the result is set on the
 * ImageView on the main thread.
 */
package com.zenratra.keosklib.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import java.io.File;

public class ImageDownloadListener extends BaseDataDownloadListener<byte[]> {
    private final Context mContext;

    String url;
    protected String mFileName;
    protected ImageView img;
    protected Drawable drawable;
    private final String mMagazineID;

    public ImageDownloadListener(final Context context, String url, String filename, String magazineID, ImageView imgView){
        mContext = context;
        this.url = url;
        mFileName = filename;
        this.img = imgView;
        mMagazineID = magazineID;
    }

    public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {}

    public void onDownloadComplete(byte[] result, boolean fromCache, String fileName) {
        String saved_image_file_path = null;
        try {
            // If the media is not mounted, the exception is printed, the path stays null and no
            // image is loaded.
            saved_image_file_path = Paths.getPath(mContext, Paths.PathType.MAG_ARTICLE_VIEWER, mMagazineID) + File.separator + mFileName;
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        if(saved_image_file_path != null){
            new AsyncImageSetter().execute(saved_image_file_path);
        }
    }

    public void onDownloadAbort(boolean cancelled, String statusData) {}

    class AsyncImageSetter extends AsyncTask<String, Void, Drawable> {
        protected Drawable doInBackground(String... path) {
            return Util.getDrawableFromFile(path[0]);
        }

        protected void onPostExecute(Drawable d) {
            // The view may be null, in which case the decoded drawable is discarded.
            if(img != null) {
                img.setImageDrawable(d);
            }
        }
    }
}
