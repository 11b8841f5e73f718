/*
 * Runs magazine downloads as a bound Android service, keyed by magazine id, and reflects them in
 * one shared progress notification and in registered ProgressUpdate listeners. startDownload
 * creates a MagazineDownload that reports back through this service's own ProgressUpdate
 * callbacks; those callbacks update per-id byte counts, refresh the notification totals, write
 * finished downloads to the download table and delete temp rows, then forward each event to the
 * listeners. Downloads reported as interrupted move from the active map to a second map, and a
 * connectivity receiver registered in onCreate and unregistered in onDestroy resumes the paused
 * ones once an online check succeeds. Helper methods also fetch thumbnail and index zips into
 * storage folders, and cover or index XML through the cache directory.
 */
package com.zenratra.keosklib.magazine.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.cover.CoverManagerStartup;
import com.zenratra.keosklib.cover.CoverXmlDownloader;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.database.interfaces.TempInterface;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.download.ZipFileDownloader;
import com.zenratra.keosklib.index.IndexItemList;
import com.zenratra.keosklib.index.IndexXmlDownloader;
import com.zenratra.keosklib.magazine.download.MagazineDownload;
import com.zenratra.keosklib.magazine.download.ProgressUpdate;
import com.zenratra.keosklib.util.CheckForInternetConnection.InternetConnectionListener;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Paths.MediaNotMountedException;
import com.zenratra.keosklib.util.Paths.PathType;
import com.zenratra.keosklib.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Service to download magazines
 */
public class MagazineDownloadService extends Service implements ProgressUpdate {

    private static final String LOG_TAG = MagazineDownloadService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 10;

    /**
     * Active downloads by magId; an id present here blocks a second startDownload for the same
     * magazine, and updateProgress ignores ids missing from it.
     */
    private HashMap<String, MagazineDownload> mMagazineDownloadMap;
    /**
     * Downloads moved out of the active map by magazineDownloadInterupted, held until
     * ConnectionMonitor sees the connection come back and resumes the paused ones.
     */
    private HashMap<String, MagazineDownload> mMagazineDownloadInteruptedMap;

    private DownloadInterface mDownloadDatabase;
    private TempInterface mTempInterface;

    private Notification mNotification;
    private NotificationManager mNotifyManager;

    /**
     * Latest downloaded byte count per magId, summed with the totals below to drive the single
     * notification progress bar.
     */
    private HashMap<String, Integer> mDownloadProgress;
    private HashMap<String, Integer> mTotalDownload;

    /**
     * Activity intent opened from the notification; FLAG_ACTIVITY_CLEAR_TOP is added in onCreate.
     */
    private Intent mIntent;

    private ConnectionMonitor mConnectionReceiver;

    /**
     * Set when a broadcast reports no connection and cleared only after a successful online check,
     * so resume logic runs once per loss.
     */
    private boolean mConnectionLost;

    private List<ProgressUpdate> mProgressUpdateListenerList = null;

    /**
     * Local binder that hands out this instance, so bound clients call the public methods directly
     * on the service object.
     */
    private final IBinder mBinder = new MagazineDownloadBinder();

    @Override
    public void onCreate() {
        Log.e(LOG_TAG, "service created");
        super.onCreate();
        mProgressUpdateListenerList = new ArrayList<ProgressUpdate>();

        mDownloadDatabase = DatabaseManager.getInstance().getDAOFactory().getDownloadDAO(this);
        mTempInterface = DatabaseManager.getInstance().getDAOFactory().getTempDAO(this);

        mMagazineDownloadMap = new HashMap<String, MagazineDownload>();
        mMagazineDownloadInteruptedMap = new HashMap<String, MagazineDownload>();

        mDownloadProgress = new HashMap<String, Integer>();
        mTotalDownload = new HashMap<String, Integer>();

        mIntent = CoverManagerStartup.getCoverManagerIntent(this);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The receiver must exist before startMonitoringConnection registers it; the same instance
        // is unregistered in onDestroy.
        mConnectionReceiver = new ConnectionMonitor();

        mConnectionLost = false;
        startMonitoringConnection();
    }

    @Override
    public void onDestroy() {
        Log.e(LOG_TAG, "service destroyed");
        // A non-empty map means startDownload ran and created mNotifyManager, which
        // cancelAllMagazineDownloads then uses to cancel the notification.
        if (mMagazineDownloadMap != null && mMagazineDownloadMap.size() != 0) {
            cancelAllMagazineDownloads();
        }
        // Unregisters the receiver registered in onCreate, so resume callbacks stop once the
        // service is gone.
        stopMonitoringConnection();
        // Listener callbacks below check this list for null before iterating, since it is nulled
        // here.
        mProgressUpdateListenerList.clear();
        mProgressUpdateListenerList = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(LOG_TAG, "service bound");
        return mBinder;
    }

    public class MagazineDownloadBinder extends Binder {
        public MagazineDownloadService getService() {
            return MagazineDownloadService.this;
        }
    }

    public void startDownload(CoverItem coverItem) {
        // Does nothing for a null item or when a download for this magId is already active, so
        // repeated taps do not start duplicate downloads.
        if (coverItem != null && mMagazineDownloadMap != null && mMagazineDownloadMap.get(coverItem.getMagId()) == null) {
            MagazineDownload magazineDownload = null;
            try {
                magazineDownload = new MagazineDownload(this, coverItem.getTitle(), coverItem.getMagId(), coverItem.getOwnerId(), this, coverItem
                        .getDownloadSize(), coverItem.getMagazineExternalId(), coverItem.isArticlesEnabled());
            } catch (MediaNotMountedException e) {
                // When storage is not mounted the download is not created, not added to the map
                // and no notification is shown; the caller gets no signal.
                e.printStackTrace();
                return;
            }
            magazineDownload.downloadMagazine(coverItem);
            mMagazineDownloadMap.put(coverItem.getMagId(), magazineDownload);
            // Rebuilds the notification each time a download starts, so the shown count includes
            // the magazine just added to the map.
            createNotification();
        }
    }

    public void addProgressUpdateListener(ProgressUpdate listener) {
        // Duplicate and null listeners are ignored, so each listener receives every event at most
        // once.
        if (!mProgressUpdateListenerList.contains(listener) && listener != null) {
            mProgressUpdateListenerList.add(listener);
        }
    }

    public void removeListener(ProgressUpdate listener) {
        if (listener != null) {
            mProgressUpdateListenerList.remove(listener);
        }
    }

    public void stopDownload(String magId) {
        // The temp row is deleted even when magId has no active download, which also clears
        // leftovers for ids found only in the interrupted map.
        mTempInterface.delete(magId);
        if (mMagazineDownloadMap.get(magId) != null) {
            mMagazineDownloadMap.get(magId).stopDownload(magId);
            mMagazineDownloadMap.remove(magId);
        }
        mMagazineDownloadInteruptedMap.remove(magId);
        mDownloadProgress.remove(magId);
        mTotalDownload.remove(magId);
        // mNotifyManager stays null until the first startDownload, so this call may run before any
        // notification exists.
        if (mNotifyManager != null) {
            // Cancels the shared notification, which covers all downloads and not only this
            // magazine.
            mNotifyManager.cancel(NOTIFICATION_ID);
        }
    }

    private void createNotification() {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same request code, so the
        // notification always carries the current mIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT
                | PendingIntent.FLAG_MUTABLE);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        // The same Notification object is kept and re-posted by updateNotificationProgress, which
        // therefore requires createNotification to have run first.
        mNotification = new Notification(R.mipmap.ic_launcher, null, System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the user from swiping it away; the service removes it itself with
        // cancel(NOTIFICATION_ID).
        mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
        contentView.setTextViewText(R.id.download_notification_title, "Magazine Download");
        contentView.setTextViewText(R.id.download_notification_magazine_number, String.valueOf(mMagazineDownloadMap.size()));
        mNotification.contentView = contentView;
        mNotification.contentIntent = contentIntent;
        mNotifyManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Sums the latest downloaded byte counts of all tracked magazines; with 30 of 100 and 50 of
     * 200 bytes this returns 80.
     */
    private int calculateProgress() {
        int sumTotal = 0;
        Set<Entry<String, Integer>> downloadProgress = mDownloadProgress.entrySet();
        for (Entry<String, Integer> entry : downloadProgress) {
            sumTotal = sumTotal + entry.getValue();
        }
        return sumTotal;
    }

    /**
     * Sums the total sizes of all tracked magazines; for the example above this returns 300, so
     * the bar shows 80 of 300.
     */
    private int calculateTotalDownload() {
        int totalDownload = 0;
        Set<Entry<String, Integer>> downloadProgress = mTotalDownload.entrySet();
        for (Entry<String, Integer> entry : downloadProgress) {
            totalDownload = totalDownload + entry.getValue();
        }
        return totalDownload;
    }

    private void updateNotificationProgress(boolean localContentProgressbar) {
        // The combined total is the bar's maximum and the combined count its position;
        // localContentProgressbar is passed as the indeterminate flag.
        mNotification.contentView.setProgressBar(R.id.download_notification_progress, calculateTotalDownload(), calculateProgress(),
                localContentProgressbar);
        // Refreshes the shown count, since the active map may have changed since the notification
        // was built.
        mNotification.contentView.setTextViewText(R.id.download_notification_magazine_number, String.valueOf(mMagazineDownloadMap.size()));
        mNotifyManager.notify(NOTIFICATION_ID, mNotification);
    }

    @Override
    public void updateProgress(String magId, int downloaded, int totalSize, boolean localContentProgressbar) {
        // Progress for ids not in the active map, such as stopped or interrupted downloads, is
        // dropped so it cannot revive their entries.
        if (mMagazineDownloadMap.get(magId) != null) {
            // Stores the latest absolute values rather than adding to them, so repeated reports
            // for one magId do not double count.
            mDownloadProgress.put(magId, downloaded);
            mTotalDownload.put(magId, totalSize);
            updateNotificationProgress(localContentProgressbar);
            if (mProgressUpdateListenerList != null) {
                for (ProgressUpdate listener : mProgressUpdateListenerList) {
                    listener.updateProgress(magId, downloaded, totalSize, localContentProgressbar);
                }
            }
        }
    }

    @Override
    public void magazineDownloadInterupted(String magId) {
        // When the interrupted download is the only active one, every progress entry is cleared;
        // otherwise only this magId's entries are removed so the others keep their sums.
        if (mMagazineDownloadMap.size() == 1) {
            mDownloadProgress.clear();
            mTotalDownload.clear();
            mNotifyManager.cancel(NOTIFICATION_ID);
            mTempInterface.delete(magId);
        } else {
            mTempInterface.delete(magId);
            mDownloadProgress.remove(magId);
            mTotalDownload.remove(magId);
            mNotifyManager.cancel(NOTIFICATION_ID);
        }

        // The download object is kept, not discarded, so ConnectionMonitor can later resume it
        // from where it paused.
        if (mMagazineDownloadMap.get(magId) != null) {
            mMagazineDownloadInteruptedMap.put(magId, mMagazineDownloadMap.get(magId));
        }
        // Removing it from the active map makes later updateProgress calls for this id be ignored
        // until it is resumed.
        mMagazineDownloadMap.remove(magId);

        if (mProgressUpdateListenerList != null) {
            for (ProgressUpdate listener : mProgressUpdateListenerList) {
                listener.magazineDownloadInterupted(magId);
            }
        }
    }

    /**
     * Callback method to notify that magazine download is complete
     * 
     * It does database insertion
     * 
     * @param magId
     * @param magSize
     *            Size of the magazine
     */
    @Override
    public void magazineDownloadComplete(String magId, int magSize) {
        // Records the finished magazine and its size for the user returned by
        // DatabaseFacade.getActiveUserID, and the temp row is removed right after.
        mDownloadDatabase.insert(DatabaseFacade.getActiveUserID(this), magId, magSize);
        mTempInterface.delete(magId);
        // Only when this is the last active download are the sums reset and the notification
        // cancelled; with others still running the notification stays up.
        if (mMagazineDownloadMap.size() == 1) {
            mDownloadProgress.clear();
            mTotalDownload.clear();
            mNotifyManager.cancel(NOTIFICATION_ID);
        }
        mMagazineDownloadMap.remove(magId);

        if (mProgressUpdateListenerList != null) {
            for (ProgressUpdate listener : mProgressUpdateListenerList) {
                listener.magazineDownloadComplete(magId, magSize);
            }
        }
    }

    @Override
    public void magazineDownloadRestarted(String magId) {
        // Restart and stop events carry no service state of their own and are only forwarded to
        // the registered listeners.
        if (mProgressUpdateListenerList != null) {
            for (ProgressUpdate listener : mProgressUpdateListenerList) {
                listener.magazineDownloadRestarted(magId);
            }
        }
    }

    @Override
    public void magazineDownloadStopped(String magId) {
        if (mProgressUpdateListenerList != null) {
            for (ProgressUpdate listener : mProgressUpdateListenerList) {
                listener.magazineDownloadStopped(magId);
            }
        }
    }

    /**
     * Downloads the Previous Issues Xml file
     * 
     * @param item
     */
    private void downloadPreviousIssuesXml(CoverItem item) {
        if (item != null) {
            // The previous-issues URL is built from the item's group external id, and the
            // downloader is given the cache directory.
            String url = Util.getPreviousIssuesUrl(this, item.getGroupExternalId());
            CoverXmlDownloader xmlDownloader = new CoverXmlDownloader(getCacheDir(), this);
            // The result is only logged; nothing is stored or forwarded by this service.
            xmlDownloader.downloadXml(url, new BaseDataDownloadListener<CoverItemList>() {
                @Override
                public void onDownloadComplete(CoverItemList result, boolean isFromCache, String fileName) {
                    Log.w(LOG_TAG, "Past issues download completed succesfuly");
                }

                @Override
                public void onDownloadAbort(boolean cancelled, String errorMsg) {
                    Log.w(LOG_TAG, "Failed to download past issues xml");
                }
            });
        }
    }

    /**
     * Downloads the INDEX Xml file
     * 
     * @param item
     */
    private void downloadIndexXml(CoverItem item) {
        if (item != null) {
            // Index XML is requested for the item's magazine external id, with the result only
            // logged on success.
            IndexXmlDownloader indexXmlDownloader = new IndexXmlDownloader(getCacheDir(), this, item.getMagazineExternalId());
            indexXmlDownloader.downloadXml(Util.getMagazineContentXmlUrl(), new BaseDataDownloadListener<IndexItemList>() {
                @Override
                public void onDownloadComplete(IndexItemList result, boolean isFromCache, String fileName) {
                    Log.w(LOG_TAG, "Index xml download completed succesfuly");
                }
            });
        }
    }

    /**
     * Downloads the Thumbnails Zip file
     * 
     * @param magId
     *            Magazine ID
     * @param ownerId
     *            ID of the owner
     * @param listener
     *            listener to notify about download progress and status
     */
    public void downloadThumbnails(String magId, int ownerId, BaseDataDownloadListener<Void> listener) {
        // When storage is not mounted the exception is printed and the listener is never called,
        // so callers should not rely on a callback in that case.
        try {
            // Create Folder for thumbnails file
            String thumbnailsPath = Paths.getPath(this, PathType.MAG_THUMBNAILS, String.valueOf(magId));
            File thumbnailsFile = Paths.createFolder(thumbnailsPath + File.separator);

            // Check if thumbnails already downloaded
            if (Paths.getFolderContentCount(thumbnailsFile) == 0) {
                downloadAndExtractZip(Util.getThumbnailsZipFileUrl(ownerId, magId), thumbnailsFile, listener);
            } else {
                if (listener != null) {
                    // Completion is reported at once with null result and file name, and false for
                    // the middle flag, when the folder already has content.
                    listener.onDownloadComplete(null, false, null);
                }
            }
        } catch (MediaNotMountedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the INDEX zip file for specific magazine
     * 
     * @param magId
     *            Magazine ID
     * @param ownerId
     *            ID of the owner
     */
    private void downloadIndex(String magId, int ownerId) {
        // Same flow as downloadThumbnails but with no listener, so the caller learns nothing of
        // success or failure.
        try {
            // Create Folder for index files
            String indexPath = Paths.getPath(this, PathType.MAG_INDEX, String.valueOf(magId));
            File indexFile = Paths.createFolder(indexPath);

            // Check if index files already downloaded
            if (Paths.getFolderContentCount(indexFile) == 0) {
                // The zip name is fixed as INDEX.zip, and the URL is built from owner id, magId
                // and that name.
                downloadAndExtractZip(Util.getIndexZipFileUrl(ownerId, magId, "INDEX.zip"), indexFile);
            }
        } catch (MediaNotMountedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and extract files inside a folder
     * 
     * @param url
     *            URL of zip folder
     * @param outputFolder
     *            Folder to extract downloaded files into
     */
    private void downloadAndExtractZip(String url, File outputFolder) {
        // Listener that only logs completion; byte progress and aborts are ignored.
        BaseDataDownloadListener<Void> listener = new BaseDataDownloadListener<Void>() {
            @Override
            public void onDownloadComplete(Void result, boolean resumed, String fileName) {
                Log.d(LOG_TAG, "files download complete");
            }

            @Override
            public void onBytesReceived(int bytesReceived, int contentLength) {

            }

            @Override
            public void onDownloadAbort(boolean cancelled, String errorMsg) {

            }
        };
        ZipFileDownloader thumbnailDownloader = new ZipFileDownloader();
        thumbnailDownloader.downloadAndExtract(url, listener, outputFolder);
    }

    /**
     * Downloads and extract files inside a folder
     * 
     * @param url
     *            URL of zip folder
     * @param outputFolder
     *            Folder to extract downloaded files into
     * @param listener
     *            Listener to notify about download progress and status
     */
    private void downloadAndExtractZip(String url, File outputFolder, BaseDataDownloadListener<Void> listener) {
        // Downloads and extracts with the caller's listener, which receives progress, completion
        // and abort events.
        ZipFileDownloader thumbnailDownloader = new ZipFileDownloader();
        thumbnailDownloader.downloadAndExtract(url, listener, outputFolder);
    }

    private void cancelAllMagazineDownloads() {
        // Stops each active download; entries are not removed from the map here.
        Set<String> magazineIds = mMagazineDownloadMap.keySet();
        for (Iterator<String> iterator = magazineIds.iterator(); iterator.hasNext();) {
            String magId = iterator.next();
            mMagazineDownloadMap.get(magId).stopDownload(magId);
        }
        // Safe to call from onDestroy only because that caller checks for a non-empty map, which
        // means the notification manager was set.
        mNotifyManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Starts to monitor connection change by registering the connection broadcast receiver
     */
    private synchronized void startMonitoringConnection() {
        Log.i(LOG_TAG, "start monitoring connection");
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionReceiver, filter);
    }

    /**
     * Stops to monitor connection change by unregistering the connection broadcast receiver
     */
    private synchronized void stopMonitoringConnection() {
        Log.i(LOG_TAG, "stop monitoring connection");
        unregisterReceiver(mConnectionReceiver);
    }

    /**
     * Broadcast receiver which notifies, if connection to the internet is lost.
     */
    private class ConnectionMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only react on CONNECTIVITY_ACTION intents
            String action = intent.getAction();
            // Intents with any other action are ignored, even though the receiver is registered
            // only for CONNECTIVITY_ACTION.
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            // Either no connection exist or no active network info
            boolean noConnection = false;
            // check if connectivity is off
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat the broadcast's EXTRA_NO_CONNECTIVITY extra decides; it defaults
                // to false when the extra is absent.
                noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
            } else {
                // On KitKat and later the active network is queried instead, and no active network
                // info counts as no connection.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    noConnection = true;
                }
            }

            // No connection available any more
            if (noConnection) {
                // Logs and sets the flag only on the first loss, so repeated no-connection
                // broadcasts do not log again.
                if (!mConnectionLost) {
                    mConnectionLost = true;
                    Log.i(LOG_TAG, "connection lost");
                }
            }
            // connection still available, maybe reestablished, but we want to make sure that
            // a) it is still up
            // b) we are online
            else {
                // A reported network is not trusted on its own; an asynchronous online check
                // decides whether downloads resume.
                Util.checkForInternetConnection(new InternetConnectionListener() {

                    @Override
                    public void onInternetConnectionCheckFinished(boolean isOnline) {
                        // Resumes only after a confirmed online check that follows a recorded
                        // loss, so broadcasts while the connection never dropped do nothing.
                        if (isOnline && mConnectionLost) {
                            mConnectionLost = false;
                            Log.i(LOG_TAG, "connection reestablished");
                            if (!mMagazineDownloadInteruptedMap.isEmpty()) {
                                for (Map.Entry<String, MagazineDownload> entry : mMagazineDownloadInteruptedMap.entrySet()) {
                                    String magId = entry.getKey();
                                    MagazineDownload magazine = entry.getValue();
                                    // Only paused downloads are resumed: each gets a temp row
                                    // again, is put back into the active map so its progress is
                                    // accepted, then resumes.
                                    if (magazine.isDownloadPaused()) {
                                        mTempInterface.insert(magId, magazine.getOwnerId(), magazine.getMagazineSize());
                                        mMagazineDownloadMap.put(entry.getKey(), entry.getValue());
                                        magazine.resumeDownload(magId);
                                    }
                                }
                                // Clears every interrupted entry, including those that were not
                                // paused, so they will not be resumed on a later reconnect.
                                mMagazineDownloadInteruptedMap.clear();
                            }
                        }
                        // else, keep perpetually monitoring network connection
                    }
                });
            }
        }
    }
}
