/*
 * Downloads one magazine as a zip, extracts it into the magazine folder, imports the extracted
 * files into the local database, and reports progress to a ProgressUpdate. downloadMagazine stores
 * the CoverItem and starts the zip download along with a handler loop that posts progress every
 * second from the byte counts the download listener writes. When extraction finishes, the listener
 * moves the cover images, parses and stores the content XML, and stores article and tile data
 * under their server URLs. It then deletes the downloaded file and signals completion; a failure
 * or abort stops the loop and signals an interruption instead. downloadMagazine must be called
 * before resumeDownload or any completion, because both read mCoverItem.
 */
package com.zenratra.keosklib.magazine.download;

import android.content.Context;
import android.os.Handler;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.DataDownloadListener;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.download.ZipFileDownloader;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazineXmlDownloader;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.CheckForInternetConnection;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import database.Magazine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.core.Persister;

public class MagazineDownload {

    private File mRootDirectory = null;

    private File mArticleDirectory;

    private File mCoverDirectory;

    private String mFilepathRoot = null;

    private final Handler mHandler;

    /**
     * Set only when an abort happens while no internet connection is available. resumeDownload
     * clears it.
     */
    private boolean mMagazineDownloadIsPaused = false;

    /**
     * Once true, the progress runnable stops rescheduling itself. resumeDownload clears it.
     */
    private boolean mMagazineDownloadStoped = false;

    private ZipFileDownloader mZipFileDownloader;

    private final int mOwnerId;

    private final DataDownloadListener<Void> mFileDownloaderListener;

    private final String mMagId;

    private final String mMagTitle;

    /**
     * Size given by the caller, returned unchanged by getMagazineSize.
     */
    private long mMagazineSize;

    private Context mContext;

    private final String mExternalMagId;

    private CoverItem mCoverItem;

    /**
     * Passed to the zip downloader's cancelDownloads when the download is stopped.
     */
    private static final boolean PROGRESS_CONTINUE_FROM_LAST_FILE = false;

    private final ProgressUpdate mUpdate;

    private ImageDownloader mCoverImageDownloader;

    private ImageDownloader mArticleCoverImageDownloader;

    private ImageDownloader mImageDownloader;

    private static final int PROGRESS_UPDATE_INTERVAL = 1000;

    /**
     * Latest byte count reported by the zip downloader. The listener writes it and the progress
     * runnable reads it.
     */
    private long mTotalBytesReceied = 0;

    /**
     * Starts at the declared magazine size and is only ever raised, never lowered.
     */
    private long mTotalBytesToDownload ;

    private final Runnable mUpdateRunnable;

    public  MagazineDownload(final Context context, final String magTitle, String magId, final int ownerId,final ProgressUpdate update, long magazineSize, String externalMagId, boolean wifiOnly) throws Paths.MediaNotMountedException {
        mMagTitle = magTitle;
        mMagId = magId;
        mOwnerId = ownerId;
        mUpdate = update;
        mMagazineSize = magazineSize;
        mTotalBytesToDownload = magazineSize;
        mExternalMagId = externalMagId;
        // Handler is bound to the thread running the constructor, which needs a Looper; callbacks
        // posted through it run on that thread.
        mHandler = new Handler();
        mContext = context;
        // Magazine root folder path, ending with a separator so file names can be appended
        // directly.
        mFilepathRoot = Paths.getPath(context, Paths.PathType.MAGAZINE, String.valueOf(magId))+ File.separator;
        mArticleDirectory = Paths.createFolder(Paths.getPath(context, Paths.PathType.MAG_ARTICLE_VIEWER, magId));
        mCoverDirectory = Paths.createFolder(Paths.getPath(context, Paths.PathType.COVERS, null));
        mRootDirectory = Paths.createFolder(mFilepathRoot);
        mZipFileDownloader = new ZipFileDownloader();
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // Tasks beyond the 25 core threads wait in the unbounded queue. allowCoreThreadTimeOut
        // lets idle threads end after 1 second.
        ThreadPoolExecutor mPlayerThreadExecutor = new ThreadPoolExecutor(25, 128, 1, TimeUnit.SECONDS, queue);
        mPlayerThreadExecutor.allowCoreThreadTimeOut(true);
        mZipFileDownloader.setCustomExecutor(mPlayerThreadExecutor);
        // One image downloader for each target folder (covers, article viewer, magazine root).
        // stopDownload cancels all three.
        mCoverImageDownloader = new ImageDownloader(false, mCoverDirectory, 0,1, -1, null);
        mArticleCoverImageDownloader = new ImageDownloader(false, mArticleDirectory, 0,1, -1, null);
        mImageDownloader = new ImageDownloader(false, mRootDirectory, 0, 1, -1, null);
        mFileDownloaderListener = new DataDownloadListener<Void>() {
            @Override
            public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask mTask) {

            }
            @Override
            public void onBytesReceived(int totalBytesReceived, int totalBytesToDownload ) {
                // Counts arrive as ints. The total is only raised, so a declared 50,000,000
                // followed by a reported 52,000,000 makes the progress maximum 52,000,000.
                mTotalBytesReceied = totalBytesReceived;
                if (mTotalBytesToDownload < totalBytesToDownload)
                    mTotalBytesToDownload = totalBytesToDownload;

            }

            @Override
            public void onDownloadComplete(Void aVoid, boolean resumedDownload, String fileName) {
                try {
                    Log.d("MAGAZINE_DOWNLOADER", "download finished " + fileName);
                    String coversPath =  Paths.getPath(mContext, Paths.PathType.COVERS,null);
                    // Per-magazine covers folder under the shared covers directory. mkdirs does
                    // nothing if it already exists.
                    File magazineCoverDirectory = new File(coversPath + File.separator + mCoverItem.getMagId());
                    magazineCoverDirectory.mkdirs();
                    // Moves extracted files named with the COVER_ prefix into that folder, keeping
                    // their names. Any exception here, including a root that cannot be listed,
                    // goes to the catch below.
                    for(File f: mRootDirectory.listFiles()){
                        if(f.getName().startsWith("COVER_")){
                            f.renameTo(new File(magazineCoverDirectory, f.getName()));
                        }
                    }

                    // The extracted content XML is stored encrypted in a file named xml. It is
                    // decrypted, parsed with the same matcher as MagazineXmlDownloader, and stored
                    // with the same checksum rule.
                    File xmlFile = new File(mRootDirectory + File.separator + "xml");
                    if (xmlFile.exists() && xmlFile.isFile()){
                        FileInputStream dataInputStream = new FileInputStream(xmlFile);
                        InputStream inputStream = Encryption.decryptInputStream(dataInputStream);
                        byte[] bytes = new byte[inputStream.available()];
                        inputStream.read(bytes);
                        dataInputStream.close();
                        inputStream.close();
                        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                        MagazineContent magazineContent = new Persister(new MagazineXmlDownloader.CustomEnumMatcher()).read(MagazineContent.class, is, false);
                        magazineContent.setUpContentBoxRelations();
                        MagazineInterface magInterface = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(mContext);
                        Magazine magazine = magInterface.select(mCoverItem.getMagId() );
                        // An existing row is updated only when the parsed CRC differs from the
                        // stored checksum; a missing row is inserted.
                        long crc = Long.parseLong(magazineContent.getCrc());
                        if (magazine != null){
                            if(crc!= magazine.getChecksum()){
                                magInterface.update(crc, magazineContent.getGroupId(), mCoverItem.getMagId(), bytes, magazineContent.getOwnerId(), magazineContent.getPageCount());
                            }
                        }else {
                            magInterface.insert(crc, magazineContent.getGroupId(), mCoverItem.getMagId(), bytes, magazineContent.getOwnerId(), magazineContent.getPageCount(), 0);
                        }
                        is.close();
                    }
                    MagListXMLInterface magListXMLInterface = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(mContext);
                    // One timestamp is shared by every article overview stored in this pass.
                    long timeStamp = new Date().getTime();
                    File articleViewer = new File(mArticleDirectory.getAbsolutePath());
                    if (articleViewer.exists() && articleViewer.isDirectory()) {
                        for(File f: articleViewer.listFiles()){
                            String urlPath;
                            InputStream inputStream;
                            byte[] bytes ;
                            // Only two names are handled: articleList becomes the article
                            // overview, and articles_text is cached under the article contents
                            // URL. Other files in the folder are skipped.
                            if (f.getName().equals("articleList")){
                                FileInputStream dataInputStream = new FileInputStream(f);
                                inputStream = Encryption.decryptInputStream(dataInputStream);
                                bytes = new byte[inputStream.available()];
                                inputStream.read(bytes);
                                dataInputStream.close();
                                inputStream.close();
                                DatabaseFacade.insertOrUpdateArticleOverview(mContext, mCoverItem.getMagId(), bytes, timeStamp);
                                // handling for article CONTENT TEXT files.
                            }else if (f.getName().equals("articles_text")){
                                FileInputStream dataInputStream = new FileInputStream(f);
                                inputStream = Encryption.decryptInputStream(dataInputStream);
                                bytes = new byte[inputStream.available()];
                                inputStream.read(bytes);
                                dataInputStream.close();
                                inputStream.close();
                                // Keyed by the article contents URL for the magazine's external
                                // id. Any earlier entry with that key is deleted first, leaving a
                                // single row.
                                urlPath = String.format(Locale.US, Util.getServerUrlBase() + "/clientapi/v2/magazines/%s/article_contents", mCoverItem.getMagazineExternalId());
                                if(magListXMLInterface.select(urlPath).size() != 0){
                                    magListXMLInterface.delete(urlPath);
                                }
                                magListXMLInterface.insert(urlPath, bytes, 0, new Date(System.currentTimeMillis()));
                            }
                        }
                    }

                    // Each decrypted file in the tiles folder is cached under a URL key, replacing
                    // any earlier entry. library_items uses the magazine's libraryitems URL, and
                    // every other file uses the tiles URL with its file name as the id.
                    File tileXMLLocalPath = new File(mRootDirectory.getAbsolutePath() + File.separator + "tiles");
                    if (tileXMLLocalPath.exists() && tileXMLLocalPath.isDirectory()) {

                        for (File f : tileXMLLocalPath.listFiles()) {
                            String urlPath = "";
                            if (f.getName().equals("library_items"))
                                urlPath = String.format(Locale.US, Util.getServerUrlBase() + "/clientapi/v2/magazines/%s/libraryitems", mCoverItem.getMagazineExternalId());
                            else
                                urlPath = String.format(Locale.US, Util.getServerUrlBase() + "/clientapi/v1/pdf/%s/tiles", f.getName());
                            if(magListXMLInterface.select(urlPath).size() != 0){
                                magListXMLInterface.delete(urlPath);
                            }
                            FileInputStream dataInputStream = new FileInputStream(f);
                            InputStream inputStream = Encryption.decryptInputStream(dataInputStream);
                            byte[] bytes = new byte[inputStream.available()];
                            inputStream.read(bytes);
                            dataInputStream.close();
                            inputStream.close();
                            magListXMLInterface.insert(urlPath, bytes,0, new Date(System.currentTimeMillis()));
                        }
                    }
                } catch (Exception e) {
                    // On any import failure the progress loop is stopped and an interruption is
                    // reported. The return skips both the file deletion and the completion
                    // callback.
                    Log.e("MagazineDownloaderException", e.toString(), e);
                    mHandler.removeCallbacks(mUpdateRunnable);
                    mUpdate.magazineDownloadInterupted(mMagId);
                    return;
                }
                // Removes the downloaded file named by fileName after its contents have been
                // imported.
                Paths.deleteFilesAndFolders(mRootDirectory.getAbsolutePath() + File.separator + fileName);
                // Reached only after every import step succeeded.
                onFileDownloadComplete();
            }

            @Override
            public void onDownloadAbort(boolean wasCancelled, String message) {
                onFileDownloadAborted(wasCancelled);
            }
        };

        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs every 1000 ms until the stopped flag is set or its callbacks are removed.
                // The received count is clamped to the total, so 51,000,000 received of 50,000,000
                // is reported as 50,000,000.
                if (!mMagazineDownloadStoped) {
                    int receivedSize =(int)mTotalBytesReceied;
                    if (mTotalBytesReceied > mTotalBytesToDownload)
                        receivedSize = (int)mTotalBytesToDownload;
                    mUpdate.updateProgress(mMagId,receivedSize,(int) mTotalBytesToDownload, false);
                    mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
                }
            }
        };
    }

    /**
     * Ends the progress loop, reports the last received byte count as the final size, and records
     * a download statistics event with the owner id as a string.
     */
    private void onFileDownloadComplete() {
        mHandler.removeCallbacks(mUpdateRunnable);
        mUpdate.magazineDownloadComplete(mMagId, (int)mTotalBytesReceied);
        Statistics.getInstance().magazineDownloadedEvent(mContext, mMagId, String.valueOf(mOwnerId));
    }

    /**
     * A cancelled abort comes from a stop, so nothing is reported. Otherwise the internet
     * connection is checked: both outcomes stop the loop and report an interruption, but only the
     * offline case sets the paused flag that isDownloadPaused returns.
     */
    private void onFileDownloadAborted(boolean wasCancelled) {
        if (wasCancelled)
            return; //we are paused or stopped, nothing more to handle
        
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean connectionIsAvailable) {
                if (!connectionIsAvailable) {
                    mMagazineDownloadIsPaused = true;
                    mHandler.removeCallbacks(mUpdateRunnable);
                    mUpdate.magazineDownloadInterupted(mMagId);
                    //Do not call finished callback we are paused
                } else {
                    mHandler.removeCallbacks(mUpdateRunnable);
                    mUpdate.magazineDownloadInterupted(mMagId);
                }
            }
        });
    }

    /**
     * True only after an abort with no connection. stopDownload does not set it.
     */
    public boolean isDownloadPaused(){
        return mMagazineDownloadIsPaused;
    }

    /**
     * Cancels all downloads
     * the magazine is considered to be stopped.
     */
    public void stopDownload(String magId) {
        // Notifies the listener first, then sets the flag so the progress loop ends at its next
        // tick, then cancels the zip download and all three image downloads.
        if (mUpdate != null){
            mUpdate.magazineDownloadStopped(magId);
        }
        mMagazineDownloadStoped = true;
        mZipFileDownloader.cancelDownloads(PROGRESS_CONTINUE_FROM_LAST_FILE);
        mImageDownloader.cancelDownloads(false);
        mCoverImageDownloader.cancelDownloads(false);
        mArticleCoverImageDownloader.cancelDownloads(false);


    }

    /**
     * Clears both flags, starts the zip download again for the same URL, and restarts the progress
     * loop. It reads mCoverItem, so downloadMagazine must have run first.
     */
    public void resumeDownload(String magId){
        if (mUpdate != null)
            mUpdate.magazineDownloadRestarted(magId);
        mMagazineDownloadIsPaused = false;
        mMagazineDownloadStoped = false;
        mZipFileDownloader.downloadAndExtract(Util.getMagazineZipFileUrl(mCoverItem.getMagazineExternalId()),mFileDownloaderListener, this.mRootDirectory);
        mHandler.post(mUpdateRunnable);
    }

    public int getOwnerId() {
        return mOwnerId;
    }

    public long getMagazineSize(){
        return mMagazineSize;
    }

    public void downloadMagazine(CoverItem coverItem){
        // The cover item is stored before the download starts because the completion listener and
        // resumeDownload read it.
        mCoverItem= coverItem;
        mHandler.post(mUpdateRunnable);
        mZipFileDownloader.downloadAndExtract(Util.getMagazineZipFileUrl(mCoverItem.getMagazineExternalId()),mFileDownloaderListener, this.mRootDirectory);
    }

}
