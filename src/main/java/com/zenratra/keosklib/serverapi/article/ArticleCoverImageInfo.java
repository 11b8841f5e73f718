package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;

/**
 * Size and focus point (0..1 of the width and height) of an article's cover image.
 */
public class ArticleCoverImageInfo implements Serializable {

	private int width;
	private int height;
	/**
	 * Multiply by the width or height for pixels: a focus of 0.5 on 1200 px is 600.
	 */
	private float focus_x;
	private float focus_y;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getFocusX() {
		return focus_x;
	}

	public float getFocusY() {
		return focus_y;
	}
}
