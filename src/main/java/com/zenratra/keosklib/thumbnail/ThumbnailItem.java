/*
 * Holds the image URL, label and page number for the left and right pages of one thumbnail entry.
 * All values are fixed when it is constructed and are only read through the getters.
 */
package com.zenratra.keosklib.thumbnail;

public class ThumbnailItem {
    /**
     * Value -1 reserved for a page number that names no valid page; the constructor stores the
     * numbers it is given without checking them.
     */
    public static final int INVALID_PAGE_NUMBER = -1;

    private final String mLeftImageUrl;
    private final String mRightImageUrl;
    private final String mLeftPageLabel;
    private final String mRightPageLabel;
    private final int mLeftPageNumber;
    private final int mRightPageNumber;


    public ThumbnailItem(String leftImageUrl, String rightImageUrl, String leftPageLabel, String rightPageLabel, int leftPageNumber, int rightPageNumber) {
        mLeftImageUrl = leftImageUrl;
        mRightImageUrl = rightImageUrl;
        mLeftPageLabel = leftPageLabel;
        mRightPageLabel = rightPageLabel;
        mLeftPageNumber = leftPageNumber;
        mRightPageNumber = rightPageNumber;
    }

    public String getLeftImageUrl() {
        return mLeftImageUrl;
    }

    public String getRightImageUrl() {
        return mRightImageUrl;
    }

    public String getLeftPageLabel() {
        return mLeftPageLabel;
    }

    public String getRightPageLabel() {
        return mRightPageLabel;
    }

    public int getLeftPageNumber() {
        return mLeftPageNumber;
    }

    public int getRightPageNumber() {
        return mRightPageNumber;
    }
}
