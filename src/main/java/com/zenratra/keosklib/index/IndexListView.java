/*
 * List view that loads a magazine's table of contents. loadIndexList cancels any earlier index
 * download, clears the adapter and requests the index XML. The listener then uses either the
 * downloaded list or, on failure, a copy stored offline. checkFile makes sure the index image
 * folder has content, downloading and extracting INDEX.zip into it first when it is empty, and
 * only then installs a ListViewAdapter. mMagId and mMagExtId are read by these callbacks, so they
 * always reflect the most recent loadIndexList call.
 */
package com.zenratra.keosklib.index;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.download.DataDownloadListener;
import com.zenratra.keosklib.download.ZipFileDownloader;
import com.zenratra.keosklib.offline.IndexOfflineCheck;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import java.io.File;

public class IndexListView extends ListView {

    private IndexXmlDownloader mIndexXmlDownloader;
    private final DataDownloadListener<IndexItemList> mIndexXmlDownloadListener =
            new BaseDataDownloadListener<IndexItemList>() {

                @Override
                public void onDownloadComplete(final IndexItemList indexItemList,
                        boolean fromCache, String fileName) {

                    // Image downloads of the old adapter are stopped before a new adapter may
                    // replace it.
                    final ListViewAdapter adapter = (ListViewAdapter) getAdapter();
                    if (adapter != null) {
                        adapter.stopDownloads();
                    }
                    // An empty list skips checkFile, which reads element 0 for the owner id, and
                    // only ends the loading animation.
                    if (indexItemList.getIndexItemList().size() > 0) {
                        checkFile(indexItemList);
                    } else {
                        Util.stopLoadingAnimation();
                    }
                }

                @Override
                public void onDownloadAbort(boolean cancelled, String message) {
                    // The download of a previous magazine, cancelled when another one loads.
                    if (cancelled) {
                        return;
                    }
                    // Falls back to the index XML stored for this content URL and the current
                    // mMagExtId.
                    IndexOfflineCheck check = new IndexOfflineCheck(getContext(),
                            Util.getMagazineContentXmlUrl(), mMagExtId);
                    if (check.getIndexXml() != null) {
                        final IndexItemList indexItemList = check.getIndexXml();
                        final ListViewAdapter adapter = (ListViewAdapter) getAdapter();
                        if (adapter != null) {
                            adapter.stopDownloads();
                        }
                        if (indexItemList.getIndexItemList().size() > 0) {
                            checkFile(indexItemList);
                        } else {
                            Util.stopLoadingAnimation();
                        }
                    } else {
                        // Shown only when neither the download nor the offline copy produced an
                        // index.
                        Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG)
                                .show();
                        Util.stopLoadingAnimation();
                    }
                }
            };
    private String mMagExtId;
    private String mMagId;

    public IndexListView(Context context) {
        super(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadIndexList(String magId, String magExtId) {
        if (mIndexXmlDownloader != null) {
            mIndexXmlDownloader.cancelDownloads(false);
        }
        // A new downloader is created on each call because the magazine id is put into its request
        // parameters at construction.
        mIndexXmlDownloader = new IndexXmlDownloader(getContext().getCacheDir(), getContext(),
                magExtId);
        mMagId = magId;
        mMagExtId = magExtId;
        ListViewAdapter adapter = (ListViewAdapter) getAdapter();
        if (adapter != null) {
            adapter.stopDownloads();
        }
        // Clearing the adapter empties the list while the new index is fetched.
        setAdapter(null);
        mIndexXmlDownloader.downloadXml(Util.getMagazineContentXmlUrl(),
                mIndexXmlDownloadListener);
    }

    /**
     * Stops both the index XML request and any row image downloads; unlike loadIndexList, it
     * passes true to cancelDownloads.
     */
    public void cancelAllDownloads() {
        if (mIndexXmlDownloader != null) {
            mIndexXmlDownloader.cancelDownloads(true);
        }
        final ListViewAdapter adapter = (ListViewAdapter) getAdapter();
        if (adapter != null) {
            adapter.stopDownloads();
        }
    }

    private void checkFile(final IndexItemList indexItemList) {
        File indexFolder = null;
        try {
            // On MediaNotMountedException the stack trace is printed and indexFolder stays null
            // for the steps below.
            indexFolder = Paths.createFolder(Paths.getPath(getContext(), Paths.PathType.MAG_INDEX, mMagId));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        // A non-empty folder is taken to mean the images are already extracted, so the adapter is
        // set right away.
        if (Paths.getFolderContentCount(indexFolder) != 0) {
            setAdapter(new ListViewAdapter(getContext(), indexItemList));
            Util.stopLoadingAnimation();
        } else {

            // On success the listener calls checkFile again, which now finds the extracted files
            // and sets the adapter; if the folder were still empty, it would start another
            // download.
            BaseDataDownloadListener<Void> downloadListener = new BaseDataDownloadListener<Void>() {

                @Override
                public void onDownloadComplete(Void nothing,
                        boolean resumed, String fileName) {
                    Util.stopLoadingAnimation();
                    checkFile(indexItemList);
                }

                @Override
                public void onDownloadAbort(boolean cancelled, String message) {
                    Util.stopLoadingAnimation();
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG)
                            .show();
                }

            };

            // The zip URL uses the owner id of the first entry, which IndexXmlDownloader copies
            // onto every entry. It also uses the fixed name INDEX.zip rather than the list's zip
            // attribute.
            final IndexItem firstItem = indexItemList.getIndexItemList().get(0);
            new ZipFileDownloader().downloadAndExtract(
                    Util.getIndexZipFileUrl(firstItem.getOwnerId(),
                            mMagId, "INDEX.zip"), downloadListener,
                    indexFolder);
        }
    }

}
