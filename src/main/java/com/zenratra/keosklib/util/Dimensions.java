/*
 * Reads size facts from the given Resources: the smallest screen width in dp, whether it reaches
 * the 600 dp tablet threshold, and the popup window width in pixels from its dimension resource.
 */
package com.zenratra.keosklib.util;

import android.content.res.Resources;

import com.zenratra.keosklib.R;

/**
 * Screen size classes of the device, from the resources' configuration.
 */
public final class Dimensions {

	private static final int TABLET_SMALLEST_WIDTH_DP = 600;

	private Dimensions() {

	}

	public static int getSmallestWidthDpi(Resources resources) {
		return resources.getConfiguration().smallestScreenWidthDp;
	}

	public static boolean isTablet(Resources resources) {
		return getSmallestWidthDpi(resources) >= TABLET_SMALLEST_WIDTH_DP;
	}

	public static int getPopupWindowWidth(Resources resources) {
		return resources.getDimensionPixelSize(R.dimen.popup_window_width);
	}
}
