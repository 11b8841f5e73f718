package com.zenratra.keosklib.magazine.download;

/**
 * Callbacks run on the thread whose looper the MagazineDownload handler uses.
 */
public interface ProgressUpdate {
    //This interface is implemented for getting callback from class MagazineDownload to Activity
    void updateProgress(String magId, int current, int max, boolean indeterminate);

    void magazineDownloadComplete(String magId, int totalBytes);

    void magazineDownloadStopped(String magId);

    void magazineDownloadInterupted(String magId);

    void magazineDownloadRestarted(String magId);


}
