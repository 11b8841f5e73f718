/*
 * Makes sure a magazine's page thumbnails are on the device and runs keyword searches over its
 * text. Constructing it checks the magazine's thumbnail folder and, if it is empty, downloads and
 * extracts a zip of page images into it. When that download completes, it notifies an optional
 * listener. getItemList runs a SearchXml task on a thread pool and blocks the caller until the
 * sorted hits are ready. The listener is read only when the download completes, so it can be
 * attached after construction if that happens before completion.
 */
package com.zenratra.keosklib.magazine.search;

import android.content.Context;

import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.download.ZipFileDownloader;
import com.zenratra.keosklib.magazine.search.interfaces.SearchImagesDownloadListener;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MagazineSearch {

    private static final String TAG = MagazineSearch.class.getSimpleName();
    private Context mContext;
    private ZipFileDownloader mZipFileDownloader;
    /**
     * Null until setSearchImagesDownloadListener is called; the completion callback checks for
     * null, so a download that finishes first notifies nobody.
     */
    private SearchImagesDownloadListener mListener;

    public MagazineSearch(Context pContext, String magId, int version) {
        mContext = pContext;
        // The check runs inside the constructor, so any download starts before a listener can be
        // attached.
        checkForImageFiles(magId, version);
    }

    /**
     * A search needs the page images for each page of a magazine- independent if 2 or 1 pages
     * per page. In case the image files are not downloaded yet, download the zip file containing the images.
     */
    private void checkForImageFiles(String magId, int version) {
        try {
            File folder = Paths.createFolder(Paths.getPath(mContext, Paths.PathType.MAG_THUMBNAILS, String.valueOf(magId)));
            int filesCount = Paths.getFolderContentCount(folder);
            // Only an empty folder triggers the download; if the folder already holds any file,
            // nothing is fetched.
            if (filesCount == 0) {
                BaseDataDownloadListener<Void> listener = new BaseDataDownloadListener<Void>() {
                    @Override
                    public void onBytesReceived(int bytesReceived, int contentLength) {
                    }

                    @Override
                    public void onDownloadAbort(boolean cancelled, String message) {
                    }

                    // Fires the listener whether or not the download resumed an earlier partial
                    // archive.
                    @Override
                    public void onDownloadComplete(Void something, boolean resumed, String fileName) {
                        Log.d(TAG, "files download complete");
                        if (mListener != null) {
                            mListener.onImagesDownloadFinished();
                        }
                    }
                };
                mZipFileDownloader = new ZipFileDownloader();
                // Extracts into the same MAG_THUMBNAILS folder, keyed by magazine id, that
                // SearchListAdapter loads its page thumbnails from.
                mZipFileDownloader.downloadAndExtract(Util.getThumbnailsZipFileUrl(version, magId), listener, folder);
            }
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
    }

    public List<SearchItem> getItemList(TextXmlMap textXmlMap, String keyWord) {
        SearchXml searchXml = new SearchXml(mContext);
        List<SearchItem> searchItems = null;
        try {
            // get() blocks the calling thread until the background search finishes; on
            // interruption or an execution failure the method returns null instead of a list.
            searchItems = searchXml.executeOnThreadPool(textXmlMap, keyWord).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return searchItems;
    }

    /**
     * Must be set before the thumbnail download finishes to receive onImagesDownloadFinished.
     */
    public void setSearchImagesDownloadListener(SearchImagesDownloadListener listener) {
        mListener = listener;
    }
}
