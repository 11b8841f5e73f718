/*
 * Holds the data of one issue, built in three ways: empty for Gson to fill from JSON, from a
 * cached MagazineCoverAttributes row, or as a field-by-field copy of another instance. The value
 * helpers turn the row's nullable wrapper columns into primitives, so callers read 0 or false
 * instead of null. After construction only the group id, for-sale and has-index values can change;
 * everything else is read through getters.
 */
package com.zenratra.keosklib.cover;

import java.io.Serializable;

import database.MagazineCoverAttributes;

/**
 * One issue (cover) of the kiosk: the JSON object of the cover lists, the cached
 * MAGAZINE_COVER_ATTRIBUTES row and the extra handed between screens.
 * Field names follow the JSON keys, so keep them unchanged for Gson to fill them.
 */
public class CoverItem implements Serializable {

	/**
	 * Fixed so that a serialized instance handed between screens still deserializes after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String magazine_id;
	private String magazine_external_id;
	private int group_id;
	private String group_external_id;
	private int owner_id;
	private String magazine_title;
	private String description;
	/**
	 * Size of the download, filled from the cached row's bytes column.
	 */
	private long download_size;
	private int num_pages;
	private long publish_timestamp;
	private long update_timestamp;
	private boolean for_sale;
	private boolean purchased;
	private boolean has_index;
	private boolean has_earlier_issues;
	private boolean articles_enabled;
	private int article_count;
	/**
	 * These five ints come from the cached row's audio, videos, galleries, links and downloads
	 * columns.
	 */
	private int audio;
	private int video;
	private int gallery;
	private int link;
	private int download;
	private String share_url;
	private String xsmall_cover_img_url;
	private String small_cover_img_url;
	private String medium_cover_img_url;
	private String large_cover_img_url;
	private String xlarge_cover_img_url;

	/**
	 * Every field keeps its Java default (null, 0 or false) until Gson fills it.
	 */
	public CoverItem() {
	}

	/**
	 * From the cached cover attributes; null columns become 0 or false.
	 */
	public CoverItem(MagazineCoverAttributes a) {
		// Several column names differ from the fields: bytes goes to download_size, details to
		// description, downloads to download and hasArticles to articles_enabled.
		audio = value(a.getAudio());
		download_size = value(a.getBytes());
		description = a.getDetails();
		download = value(a.getDownloads());
		gallery = value(a.getGalleries());
		group_id = value(a.getGroupID());
		has_earlier_issues = value(a.getHasEarlierIssues());
		has_index = value(a.getHasIndex());
		for_sale = value(a.getForSale());
		// purchased is read from isPurchased directly, without a value helper.
		purchased = a.isPurchased();
		link = value(a.getLinks());
		magazine_id = a.getMagID();
		owner_id = value(a.getOwnerID());
		num_pages = value(a.getPages());
		publish_timestamp = value(a.getPublishTimestamp());
		update_timestamp = value(a.getUpdateTimestamp());
		magazine_title = a.getTitle();
		video = value(a.getVideos());
		xsmall_cover_img_url = a.getXsmallCoverUrl();
		small_cover_img_url = a.getSmallCoverUrl();
		medium_cover_img_url = a.getMediumCoverUrl();
		large_cover_img_url = a.getLargeCoverUrl();
		xlarge_cover_img_url = a.getXlargeCoverUrl();
		magazine_external_id = a.getMagExtID();
		group_external_id = a.getGroupExternalId();
		articles_enabled = value(a.getHasArticles());
		article_count = value(a.getArticleCount());
		share_url = a.getShareUrl();
	}

	/**
	 * Copies all 28 fields. A new field has to be added here and in the attributes constructor, or
	 * copies and cached items keep its default.
	 */
	public CoverItem(CoverItem c) {
		magazine_id = c.magazine_id;
		magazine_external_id = c.magazine_external_id;
		group_id = c.group_id;
		group_external_id = c.group_external_id;
		owner_id = c.owner_id;
		magazine_title = c.magazine_title;
		description = c.description;
		download_size = c.download_size;
		num_pages = c.num_pages;
		publish_timestamp = c.publish_timestamp;
		update_timestamp = c.update_timestamp;
		for_sale = c.for_sale;
		purchased = c.purchased;
		has_index = c.has_index;
		has_earlier_issues = c.has_earlier_issues;
		articles_enabled = c.articles_enabled;
		article_count = c.article_count;
		audio = c.audio;
		video = c.video;
		gallery = c.gallery;
		link = c.link;
		download = c.download;
		share_url = c.share_url;
		xsmall_cover_img_url = c.xsmall_cover_img_url;
		small_cover_img_url = c.small_cover_img_url;
		medium_cover_img_url = c.medium_cover_img_url;
		large_cover_img_url = c.large_cover_img_url;
		xlarge_cover_img_url = c.xlarge_cover_img_url;
	}

	/**
	 * The overload is picked by wrapper type, so each row getter gets the matching default: a null
	 * Integer gives 0 and a null Long gives 0L.
	 */
	private static int value(Integer i) {
		return i == null ? 0 : i;
	}

	private static long value(Long l) {
		return l == null ? 0 : l;
	}

	/**
	 * Null and Boolean.FALSE both give false; only Boolean.TRUE gives true.
	 */
	private static boolean value(Boolean b) {
		return b != null && b;
	}

	public String getMagId() {
		return magazine_id;
	}

	public String getMagazineExternalId() {
		return magazine_external_id;
	}

	public int getGroupId() {
		return group_id;
	}

	/**
	 * Group id, for-sale and has-index are the only fields with setters; they change this instance
	 * only.
	 */
	public void setGroupId(int groupId) {
		this.group_id = groupId;
	}

	public String getGroupExternalId() {
		return group_external_id;
	}

	public int getOwnerId() {
		return owner_id;
	}

	public String getTitle() {
		return magazine_title;
	}

	public String getDescription() {
		return description;
	}

	public long getDownloadSize() {
		return download_size;
	}

	public int getNumPages() {
		return num_pages;
	}

	public long getPublishTimestamp() {
		return publish_timestamp;
	}

	public long getUpdateTimestamp() {
		return update_timestamp;
	}

	public boolean isForSale() {
		return for_sale;
	}

	public void setForSale(boolean forSale) {
		this.for_sale = forSale;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public boolean hasIndex() {
		return has_index;
	}

	public void setHasIndex(boolean hasIndex) {
		this.has_index = hasIndex;
	}

	public boolean hasEarlierIssues() {
		return has_earlier_issues;
	}

	public boolean isArticlesEnabled() {
		return articles_enabled;
	}

	public int getArticleCount() {
		return article_count;
	}

	public int getAudio() {
		return audio;
	}

	public int getVideo() {
		return video;
	}

	public int getGallery() {
		return gallery;
	}

	public int getLink() {
		return link;
	}

	public int getDownload() {
		return download;
	}

	public String getShareUrl() {
		return share_url;
	}

	/**
	 * The five cover URLs hold whatever the JSON or the row gave, so any of them can be null.
	 */
	public String getXSmallCoverUrl() {
		return xsmall_cover_img_url;
	}

	public String getSmallCoverUrl() {
		return small_cover_img_url;
	}

	public String getMediumCoverUrl() {
		return medium_cover_img_url;
	}

	public String getLargeCoverUrl() {
		return large_cover_img_url;
	}

	public String getXLargeCoverUrl() {
		return xlarge_cover_img_url;
	}
}
