/*
 * Holds one text item of an article summary; ArticleSummary picks its title and teaser by matching
 * semantic element and type id.
 */
package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;

public class ArticleSummaryItem extends ArticleItem implements Serializable {

	private static final long serialVersionUID = 1L;
	String text;
	int semantic_element;
	int type_id;
	
	
	public int getTypeId() {
		return type_id;
	}
	
	public String getText() {
		return text;
	}
	
	public int getSemanticElement() {
		return semantic_element;
	}
}
