/*
 * Plain mutable holder for a page count, a two-pages start value and the page size, with no XML
 * binding and no checks on the values it is given.
 */
package com.zenratra.keosklib.magazine;

/**
 * Convenience access to some basic properties
 */
public class MagazineProperties {
    private int mNumPages;
    /**
     * Stored as an int, with no range enforced here.
     */
    private int mStartWithTwoPages;
    private int mPageWidth;
    private int mPageHeight;

    public int getNumPages() {
        return mNumPages;
    }

    public void setNumPages(int numPages) {
        mNumPages = numPages;
    }

    public int getStartWithTwoPages() {
        return mStartWithTwoPages;
    }

    public void setStartWithTwoPages(int startWithTwoPages) {
        mStartWithTwoPages = startWithTwoPages;
    }

    public int getPageWidth() {
        return mPageWidth;
    }

    public void setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
    }

    public int getPageHeight() {
        return mPageHeight;
    }

    public void setPageHeight(int pageHeight) {
        mPageHeight = pageHeight;
    }

}
