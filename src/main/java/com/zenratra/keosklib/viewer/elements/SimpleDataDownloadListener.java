/*
 * Gives empty bodies for the start, progress and abort callbacks of a DataDownloadListener that
 * has no result type, so subclasses override only what they need.
 */
package com.zenratra.keosklib.viewer.elements;

import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.DataDownloadListener;

public abstract class SimpleDataDownloadListener implements DataDownloadListener<Void> {

    @Override
    public void onDownloadStart(AbstractGenericDownloader.DataDownloaderTask loadTask) {

    }

    @Override
    public void onBytesReceived(int bytesReceived, int contentLength) {

    }

    @Override
    public void onDownloadAbort(boolean canceledByUser, String error) {

    }
}
