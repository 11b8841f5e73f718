/*
 * Holds one magazine's parsed article overview: issue-level fields plus the list of ArticleSummary
 * objects, set at construction or filled by Gson in ArticlesOverviewApiCall. The list helpers walk
 * the articles in stored order and build a new list on each call, one entry per article, so
 * positions line up across ids, titles and cover URLs. getArticlesBySection regroups the same
 * articles by their "section" metadata.
 */
package com.zenratra.keosklib.serverapi.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticleSummaryList implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<ArticleSummary> articles;
	private final String external_id;
	private final String title;
	private final String description;
	private final long publish_timestamp;
	private final int page_count;
	private final int article_count;
	private final boolean articles_enabled;
	private final int rating;
	private final int rating_count;
	private final int video_count;
	private final int audio_count;
	private final int gallery_count;
	private final String cover_image_url;

	public ArticleSummaryList(List<ArticleSummary> articles, String external_id, 
			String title, String description, long publish_timestamp, int page_count, int article_count, 
			boolean articles_enabled, int rating, int rating_count, int video_count, int audio_count, int gallery_count,  String cover_image_url) {
		this.articles = articles;
		this.external_id = external_id;
		this.title = title;
		this.description = description;
		this.publish_timestamp = publish_timestamp;
		this.page_count = page_count;
		this.article_count = article_count;
		this.articles_enabled = articles_enabled;
		this.rating = rating;
		this.rating_count = rating_count;
		this.video_count = video_count;
		this.audio_count = audio_count;
		this.gallery_count = gallery_count;
		this.cover_image_url = cover_image_url;
	}

	public List<ArticleSummary> getArticles() {
		return articles;
	}
	
	public String getExternalId() {
		return external_id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public long getPublishTimestamp() {
		return publish_timestamp;
	}
	
	public int getPageCount() {
		return page_count;
	}

	/**
	 * This count arrives with the data and can differ from the real list size;
	 * getArticleCountFixed counts the list itself.
	 */
	public int getArticleCount() {
		return article_count;
	}
	
	public int getArticleCountFixed(){
		return articles.size();
	}

	public boolean isArticlesEnabled() {
		return articles_enabled;
	}

	public int getRating() {
		return rating;
	}
	
	public int getRatingCount() {
		return rating_count;
	}
	
	public int getVideoCount() {
		return video_count;
	}
	
	public int getAudioCount() {
		return audio_count;
	}

	public int getGalleryCount() {
		return gallery_count;
	}

	public String getCoverImageUrl() {
		return cover_image_url;
	}

	/**
	 * Each call returns a fresh ArrayList, so callers may change it without touching the stored
	 * articles.
	 */
	public List<String> getArticleExternalIds()
	{
		List<String> ids = new ArrayList<String>();
		for(ArticleSummary article : articles)
		{
			ids.add(article.getExternalId());
		}
		return ids;
	}

	public List<String> getArticleTitles()
	{
		List<String> titles = new ArrayList<String>();
		for(ArticleSummary article : articles)
		{
			// getTitle returns null for an article without a non-blank title item, so this list
			// can hold nulls; when a section exists, it also puts that section in bold HTML before
			// the title.
			titles.add(article.getTitle());
		}
		return titles;
	}
	
	public List<String> getArticleCoverImageUrls()
	{
		
		List<String> imageUrls = new ArrayList<String>();
		for(ArticleSummary article : articles)
		{
			imageUrls.add(article.getCoverImageUrl());
		}
		return imageUrls;
	}
	
	/**
	 * Groups articles by each trimmed, non-blank value of their "section" metadata, keeping
	 * sections in the order first seen, and an article with two sections appears under both.
	 * Articles with no usable section go under a last "Uncategorized" key. Example: A[Sport],
	 * B[News, Sport], C[] gives Sport=[A,B], News=[B], Uncategorized=[C].
	 */
	public LinkedHashMap<String, ArrayList<ArticleSummary>> getArticlesBySection() {
		
		// format: section name; list of articles
		LinkedHashMap<String, ArrayList<ArticleSummary>> articlesBySection = new LinkedHashMap<String, ArrayList<ArticleSummary>>();
		ArrayList<ArticleSummary> uncategorizedArticles = new ArrayList<ArticleSummary>();
		
		for(int i=0; i < getArticles().size(); i++) {
			
			boolean sectionAdded = false;
			ArticleSummary article = getArticles().get(i);
			
			ArrayList<ArticleSummaryMetadata> metadata = article.getMetadata(); 
			
			for(int j=0; j < metadata.size(); j++) {
				
				if(metadata.get(j).getName().equals("section")) {
	
					for(String section : metadata.get(j).getValues()) {
						// After trimming, " Sport" and "Sport" fall under one key.
						section = section.trim();
						if(!section.equals("")) {

							ArrayList<ArticleSummary> articleSummaryList = articlesBySection.get(section);
							if(articleSummaryList != null) {
								articleSummaryList.add(article);
							} else {
								articleSummaryList = new ArrayList<ArticleSummary>();
								articleSummaryList.add(article);
								articlesBySection.put(section, articleSummaryList);
							}
							
							sectionAdded = true;
						}	
					}
				}
			}
			
			// Set only when a section was really added, so an article whose section values are all
			// blank counts as uncategorized.
			if(!sectionAdded) {
				uncategorizedArticles.add(article);
			}
		}	
		
		// Skipped when empty, so the key appears only if at least one article had no section.
		if(uncategorizedArticles.size() > 0) {
			articlesBySection.put("Uncategorized", uncategorizedArticles);
		}
		
		return articlesBySection;
	}
	
}
