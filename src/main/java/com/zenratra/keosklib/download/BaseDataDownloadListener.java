/*
 * Implements every DataDownloadListener callback with an empty body, so a subclass overrides only
 * the events it cares about and ignores the rest.
 */
package com.zenratra.keosklib.download;

/**
 * Simple download listener
 */
public class BaseDataDownloadListener<T> implements DataDownloadListener<T> {

	     // IMPLEMENTATION OF THE INTERFACE METHODS
    @Override
    public void onDownloadStart(AbstractGenericDownloader<T>.DataDownloaderTask task) {

    }

    @Override
    public void onBytesReceived(int bytesReceived, int contentLength) {

    }

    @Override
    public void onDownloadAbort(final boolean cancelled, final String pMessage) {

    }

    /**
     * By default, completion does nothing, whether or not the result came from the cache.
     */
    @Override
    public void onDownloadComplete(T result_, boolean loaded_from_cache, String fileName) {

    }
}
