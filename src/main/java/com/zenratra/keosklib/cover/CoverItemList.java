package com.zenratra.keosklib.cover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of covers, with the position of the one in focus.
 */
public class CoverItemList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<CoverItem> mCoverItems;
	/**
	 * Starts at 0 and is not checked against the list size.
	 */
	private int mIndex;

	public CoverItemList() {
		this(null);
	}

	public CoverItemList(List<CoverItem> coverItems) {
		// A null list becomes an empty one, so getCoverItems never returns null. A given list is
		// kept, not copied, so changes to it show here.
		mCoverItems = coverItems != null ? coverItems : new ArrayList<CoverItem>();
	}

	public List<CoverItem> getCoverItems() {
		return mCoverItems;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	/**
	 * The first cover with this magazine id, or null.
	 */
	public CoverItem getCoverForMagID(String magId) {
		for (CoverItem item : mCoverItems) {
			// Covers without an id are skipped, and a null magId matches nothing.
			if (item.getMagId() != null && item.getMagId().equals(magId)) {
				return item;
			}
		}
		return null;
	}
}
