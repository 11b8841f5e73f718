package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;

/**
 * Size of one PDF page of an article, in the units of the server's article area coordinates.
 */
public class ArticlePdfPageSize implements Serializable {

	/**
	 * ArticleArea.scale divides by width and height, and ignores them when they are not positive.
	 */
	private int page_number;
	private float width;
	private float height;

	public int getPageNumber() {
		return page_number;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
