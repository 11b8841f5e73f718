package com.zenratra.keosklib.viewer.gallery.interfaces;

/**
 * Told by MagazineGalleryActivity about the gallery images it downloads.
 */
public interface GalleryRefreshInterface {

    /**
     * One more image file has arrived: redraw what shows it.
     */
    void onRefreshRequested();

    /**
     * All downloads have finished, or the first one failed: hide the progress bar.
     */
    void onFileDownloadFinished();
}
