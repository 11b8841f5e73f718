package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;

/**
 * A rectangle of a page that links to an article (type 1). The server gives it in the units of the
 * page's ArticlePdfPageSize, or as fractions of the page when there is none; scale turns it into
 * pixels of the page image.
 */
public class ArticleArea implements Serializable {

	private int type_id;
	private float x;
	private float y;
	private float width;
	private float height;
	private String article_external_id;

	public ArticleArea(ArticleArea other) {
		type_id = other.type_id;
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
		article_external_id = other.article_external_id;
	}

	/**
	 * Changes this area in place, so calling it twice scales twice; scale a copy made with the
	 * copy constructor. Without a positive page size the coordinates are fractions and the image
	 * size is the factor: x 0.25 on an 800 px image gives 200. With page width 400 and x 100, the
	 * factor is 2 and x becomes 200.
	 */
	public void scale(float imageWidth, float imageHeight, ArticlePdfPageSize size) {
		float factorX = size != null && size.getWidth() > 0 ? imageWidth / size.getWidth() : imageWidth;
		float factorY = size != null && size.getHeight() > 0 ? imageHeight / size.getHeight() : imageHeight;
		x *= factorX;
		width *= factorX;
		y *= factorY;
		height *= factorY;
	}

	public boolean intersectArea(ArticleArea other) {
		// Comparisons are strict, so two areas that only share an edge do not intersect.
		return x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
	}

	public boolean containsArea(ArticleArea other) {
		// Edges may coincide, so an area contains itself.
		return other.x >= x && other.y >= y && other.x + other.width <= x + width && other.y + other.height <= y + height;
	}

	/** Returns the bounding box of both areas. */
	public ArticleArea unionArea(ArticleArea other) {
		// The union keeps this area's type and article id, not those of other.
		ArticleArea union = new ArticleArea(this);
		union.x = Math.min(x, other.x);
		union.y = Math.min(y, other.y);
		union.width = Math.max(x + width, other.x + other.width) - union.x;
		union.height = Math.max(y + height, other.y + other.height) - union.y;
		return union;
	}

	public int getTypeId() {
		return type_id;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String getArticleExternalId() {
		return article_external_id;
	}

	public void setArticleExternalId(String articleExternalId) {
		article_external_id = articleExternalId;
	}
}
