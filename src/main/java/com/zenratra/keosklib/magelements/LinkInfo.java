/*
 * A RectF that also carries a page number; PageView paints these rectangles as links over the
 * page.
 */
package com.zenratra.keosklib.magelements;

import android.graphics.RectF;

public class LinkInfo extends RectF{
	public int pageNumber;

	public LinkInfo(float left, float top, float right, float bottom,
			int page) {
		super(left, top, right, bottom);
		pageNumber = page;
	}
}
