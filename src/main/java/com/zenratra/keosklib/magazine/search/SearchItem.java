/*
 * Immutable search hit for one page: the page image name, page number, match count and an HTML
 * preview snippet.
 */
package com.zenratra.keosklib.magazine.search;

public class SearchItem {
    private final String mImageUrl;
    private final int mPageNumber;
    private final int mSearchOccurences;
    private final String mSearchResultPreview;

    public SearchItem(String pImageUrl, int pPageNumber, int pSearchOccurences, String pSearchResultPreview) {
        mImageUrl = pImageUrl;
        mPageNumber = pPageNumber;
        mSearchOccurences = pSearchOccurences;
        mSearchResultPreview = pSearchResultPreview;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Returns a boxed Integer, which the sort in SearchXml uses for compareTo.
     */
    public Integer getPageNumber() {
        return mPageNumber;
    }

    public Integer getSearchOccurences() {
        return mSearchOccurences;
    }

    public String getSearchResultPreview() {
        return mSearchResultPreview;
    }
}
