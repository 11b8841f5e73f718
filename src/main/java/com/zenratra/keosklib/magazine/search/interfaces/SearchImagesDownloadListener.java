package com.zenratra.keosklib.magazine.search.interfaces;

/**
 * Told when the page images of the search results are ready.
 */
public interface SearchImagesDownloadListener {

    /**
     * Carries no result or error, only the signal that the images are ready.
     */
    void onImagesDownloadFinished();
}
