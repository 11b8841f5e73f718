/*
 * Named list of string values for an article; ArticleSummary and ArticleSummaryList find the
 * "section" and "author" entries by name.
 */
package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleSummaryMetadata implements Serializable{

	private static final long serialVersionUID = 1L;
	String metadata_name;
	int metadata_def_id;
	ArrayList<String> values;
	
	public String getName() {
		return metadata_name;
	}
	
	public ArrayList<String> getValues() {
		return values;
	}
	
}
