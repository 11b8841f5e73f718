package com.zenratra.keosklib.magazine.download;

/**
 * Callbacks run on the thread whose looper the MagazineDownload handler uses.
 */
public interface ProgressUpdate {
    //This interface is implemented for getting callback from class MagazineDownload to Activity
    void updateProgress(String magId, int current, int max, boolean indeterminate);

    void magazineDownloadComplete(String magId, int totalBytes);

    void magazineDownloadStopped(String message);

    /**
     * Despite the parameter name, MagazineDownload passes the magazine id here.
     */
    void magazineDownloadInterupted(String message);

    void magazineDownloadRestarted(String message);


}
