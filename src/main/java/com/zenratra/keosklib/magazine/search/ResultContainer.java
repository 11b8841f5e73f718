/*
 * Holds one keyword match as the inclusive start and exclusive end offsets taken from
 * Matcher.start and end.
 */
package com.zenratra.keosklib.magazine.search;

public class ResultContainer {
    private final int mStart;
    private final int mEnd;

    public ResultContainer(int pStart, int pEnd) {
        mStart = pStart;
        mEnd = pEnd;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getStart() {
        return mStart;
    }
}
