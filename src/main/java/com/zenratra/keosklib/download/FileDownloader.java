/*
 * Downloads a URL as raw bytes, and the decoded value is the byte array itself;
 * serializeDataToStream hands those bytes to Encryption before they reach the output stream.
 * downloadFile adapts any DataDownloadListener by forwarding start, progress and abort, but it
 * reports completion with null data, so callers get only the fromCache flag and the status string.
 */
package com.zenratra.keosklib.download;

import com.zenratra.keosklib.util.Encryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownloader extends AbstractGenericDownloader<byte[]> {
    private boolean mMustNotEncrypt = false;

    public FileDownloader() {
        // These arguments sit in the same positions as the ones ImageDownloader names
        // cacheToMemory, cacheDir, maxCacheSizeInBytes, cachePreDefinedCapacity,
        // maxNumOfConcurrentDLTasks and uniqueName: no memory cache, no directory, zero size, -1
        // capacity, zero tasks and no name. The last flag is true here, while ImageDownloader
        // passes false.
        super(false, null, 0, -1, 0, null, true);
    }

    public void setMustNotEncrypt(boolean mustNotEncrypt){
        mMustNotEncrypt = mustNotEncrypt;
    }

    public void downloadFile(String url, final DataDownloadListener<?> downloadListener, File filePath, String cachedFileName){
        // The trailing timeout and back-off are both passed as 0.
        download(url, new BaseDataDownloadListener<byte[]>() {
            @Override
            public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask task) {
                downloadListener.onDownloadStart(task);
            }
            @Override
            public void onDownloadComplete(byte[] data, boolean fromCache, String statusData) {
                downloadListener.onDownloadComplete(null, fromCache, statusData);
            }
            public void onDownloadAbort(boolean cancelled, String statusData) {
                downloadListener.onDownloadAbort(cancelled, statusData);
            }
            @Override
            public void onBytesReceived(int bytesRead, int totalBytes) { downloadListener.onBytesReceived(bytesRead, totalBytes); }
        }, filePath, cachedFileName, 0, 0);
    }

    @Override
    protected DataDownloaderTask forceCreateDownloadTask(String url,
            DataDownloadListener<byte[]> downloadListener, File filePath, int connectionTimeOut, long connectionBackOffTime) {
        // connectionBackOffTime is dropped here, because FileDownloadTask always hands 0L to its
        // base task.
        return new FileDownloadTask(url, downloadListener, filePath, connectionTimeOut);
    }

    @Override
    protected byte[] deserializeDataFromByteArray(byte[] data) {
        return data;
    }

    @Override
    protected byte[] deserializeDataFromFile(File file) {
        return null;
    }

    @Override
    protected void serializeDataToStream(byte[] data, byte[] rawData, OutputStream out) throws IOException {
        // With the flag set, Encryption.encryptInputStream writes directly to out; otherwise out
        // is first wrapped by getEncryptedOutputStream.
        if (mMustNotEncrypt) {
            Encryption.encryptInputStream(new ByteArrayInputStream(data), out);
        }else{
            Encryption.encryptInputStream(new ByteArrayInputStream(data), Encryption.getEncryptedOutputStream(out));
        }
    }

    private class FileDownloadTask extends DataDownloaderTask {
        public FileDownloadTask(String url, DataDownloadListener<byte[]> downloadListener, File filePath, int connectionTimeOut) {
            super(url, downloadListener, true, filePath, connectionTimeOut, 0L);
        }
    }
}
