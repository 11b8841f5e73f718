package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;
import java.util.List;

/**
 * An element of an article's body: an image (url and size) or a gallery of such items.
 */
public class ArticleItem implements Serializable {

	private String url;
	private Size size;
	/**
	 * The items may themselves be galleries, so walk the list recursively.
	 */
	private List<ArticleItem> items;

	public String getUrl() {
		return url;
	}

	public Size getSize() {
		return size;
	}

	public List<ArticleItem> getItems() {
		return items;
	}

	public static class Size implements Serializable {
		private int width;
		private int height;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
