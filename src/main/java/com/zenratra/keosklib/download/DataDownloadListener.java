package com.zenratra.keosklib.download;

/**
 * Callbacks for data downloads.
 */
public interface DataDownloadListener<T> {

    /** Called when a download is started. */
    void onDownloadStart(AbstractGenericDownloader<T>.DataDownloaderTask task);
    
    /** Called when bytes are received. */
    void onBytesReceived(int totalBytes, int contentLength);

    /** Called when the download completed. */
    void onDownloadComplete(T result_, boolean loaded_from_cache, String fileName);

    /**
     * Called when a problem occurred.
     * @param cancelled   true when the download was cancelled, false when it failed
     * @param pMessage    The messages that came from the downloader
     */
    void onDownloadAbort(final boolean cancelled, final String pMessage);

}
