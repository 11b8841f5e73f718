package com.zenratra.keosklib.serverapi.article;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Immutable-ish article record filled from the server JSON; items and metadata are set by
 * deserialization only, and areas are replaced in place by mergeArticleAreas.
 */
public class ArticleSummary implements Serializable {

	// ENUM AccessType
	public static enum AccessType {
		FULL("full"),
		TEASER("teaser");

		private String type;
		
		/**
		 * Maps the wire string to the constant; unknown or null strings yield null rather than
		 * throwing.
		 */
		private static HashMap<String, AccessType> LOOKUP = new HashMap<String, AccessType>();
	    
	    static {
	        for(AccessType type : EnumSet.allOf(AccessType.class))
	            LOOKUP.put(type.getType(), type);
	    }

		AccessType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
		
		public static AccessType get(String type) { 
	         return LOOKUP.get(type); 
	    }
	};
	/**
	 * External id reserved for the cover pseudo-article.
	 */
	static public String COVER_ARTICLE_EXTERNAL_ID = "-101";
	private String mNonFormattedTitle;
	
	
	private static final long serialVersionUID = 1L;
	private final String external_id;
	private final String cover_image_url;
	private final ArticleCoverImageInfo cover_image_info;
	private final long last_update_timestamp;
	private final int image_count;
	private final int video_count;
	private final int from_page;
	private final int to_page;
	private final boolean is_free;
	private final boolean is_ad;
	private final String access_type;
	private final String featured;
	private final ArrayList<ArticlePdfPageSize> pdf_page_sizes;

	private Map<String, ArrayList<ArticleArea>> areas;
	private ArrayList<ArticleSummaryItem> items;
	private ArrayList<ArticleSummaryMetadata> metadata;
	
	

	public ArticleSummary(String external_id, String cover_image_url, ArticleCoverImageInfo cover_image_info, long last_update_timestamp, 
			int image_count, int video_count, int from_page, int to_page, String featured, boolean is_free, boolean is_ad, String access_type, 
			Map<String, ArrayList<ArticleArea>> areas, ArrayList<ArticlePdfPageSize> pdf_page_sizes) {
		this.external_id = external_id;
		this.cover_image_url = cover_image_url;
		this.cover_image_info = cover_image_info;
		this.last_update_timestamp = last_update_timestamp;
		this.image_count = image_count;
		this.video_count = video_count;
		this.from_page = from_page;
		this.to_page = to_page;
		this.featured = featured;
		this.is_free = is_free;
		this.is_ad = is_ad;
		this.access_type = access_type;
		this.areas = areas;
		this.pdf_page_sizes = pdf_page_sizes;
	}
	
	/**
	 * Areas are keyed by the page number as a decimal string, so page 3 looks up "3"; returns null
	 * when the page has no entry, and throws if mergeArticleAreas or the constructor left areas
	 * null.
	 */
	public ArrayList<ArticleArea> getArticleAreasForPage(int pageNumber){
		return areas.get(String.valueOf(pageNumber));
	}
	
	public String getExternalId() {
		return external_id;
	}

	/**
	 * Returns title of the article. May contain section and html formatting.
	 */
	public String getTitle() {
		// Title is the first item with semantic element 2 and type 1; a blank first match returns
		// null instead of searching further.
		String result = null;
		if(items != null) {
			for(int i = 0;i<items.size();i++) {
				ArticleSummaryItem item = items.get(i);
				if(item.getSemanticElement() == 2 && item.getTypeId() == 1 && item.getText() != null) {
					String section ="";
					if ( metadata != null){
						for(int k = 0; k< metadata.size(); k++) {
							ArticleSummaryMetadata md = metadata.get(k);
							// If several "section" entries exist, the last one wins, and only its
							// first value is used, wrapped as a bold HTML paragraph.
							if ( md.getName().equals("section") && md.getValues().size()>0 ) {
								section = "<p><b>"+ md.getValues().get(0) + "</b></p>";
							}
						}
					}
					result = item.getText();
					String title = result.trim();
					if ( ! title.equals("") ){
						return section + item.getText();
					}
					else {
						return null;
					}
				}
			}
		}
		return null;
	}

	public String getTitleNoSection() {
		String result = null;
		if(items != null) {
			for(int i = 0; i<items.size(); i++) {
				ArticleSummaryItem item = items.get(i);
				if(item.getSemanticElement()==2 && item.getTypeId() == 1 && item.getText()!=null) {
					result = item.getText();
					String title = result.trim();
					if ( ! title.equals("") ){
						return result;
					}
					else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns non formatted title / headline of this article (if available).
	 * @return non formatted title of this article
	 */
	public String getTitleNonFormatted() {
		// Cached after the first non-null result; unlike getTitle, the last matching item wins and
		// blank titles are kept as empty strings.
		if(mNonFormattedTitle == null && items != null) {
			for(int i = 0;i<items.size();i++) {
				ArticleSummaryItem item = items.get(i);
				if(item.getSemanticElement() == 2 && item.getTypeId() == 1 && item.getText() != null) {
					mNonFormattedTitle = Html.fromHtml(item.getText()).toString();
					// Html.fromHtml turns paragraph tags into line breaks, so those are stripped
					// to keep a single line.
					mNonFormattedTitle = mNonFormattedTitle.replace("\n", "");
				}
			}
		}
		return mNonFormattedTitle;
	}
	
	public String getCoverImageUrl() {
		return cover_image_url;
	}
	
	public ArticleCoverImageInfo getCoverImageInfo() {
		return cover_image_info;
	}
	
	public long getLastUpdateTimestamp() {
		return last_update_timestamp;
	}
	
	public int getImageCount() {
		return image_count;
	}

	public int getVideoCount() {
		return video_count;
	}
	
	public int getFromPage() {
		return from_page;
	}
	
	public int getToPage() {
		return to_page;
	}
	
	public boolean isIsFree() {
		return is_free;
	}

	public boolean isIsAd() {
		return is_ad;
	}

	public String getFeatured() {
		return featured;
	}
	
	/**
	 * Null when access_type is missing or not one of the known strings.
	 */
	public AccessType getAccessType() {
		return AccessType.get(access_type);
	}

	public ArrayList<ArticleSummaryItem> getItems() {
		return items;
	}
	
	public String getTeaser() {
		String result = null;
		if(items != null) {
			for(int i = 0; i<items.size(); i++) {
				ArticleSummaryItem item = items.get(i);
				// Teaser uses semantic element 4; same first-match and blank-returns-null rules as
				// the title.
				if(item.getSemanticElement() == 4 && item.getTypeId() == 1 && item.getText()!=null) {
					result = item.getText();
					String title = result.trim();
					if ( ! title.equals("") ){
						return result;
					}
					else {
						return null;
					}
				}
			}
		}
		return null;
	}

	public ArticlePdfPageSize getArticlePdfPageSize(int pageNumber){
		// Linear scan; the first size whose page number matches wins.
		if (pdf_page_sizes == null) return null;
		for (int i=0;i<pdf_page_sizes.size();i++){
			if (pdf_page_sizes.get(i).getPageNumber() == pageNumber){
				return pdf_page_sizes.get(i);
			}
		}
		return null;
	}

	/**
	 * Converts server coordinates to local and optimized coordinates ( ie. overlapping areas are merged to one single area )
	 * @param imageWidth used to convert from relative to absolute coordinates
	 * @param imageHeight  used to convert from relative to absolute coordinates
	 */
	public void mergeArticleAreas(int imageWidth, int imageHeight){
	    
		if ( areas == null ) return;
	    
		// Keys must parse as integers or parseInt throws NumberFormatException; each page's list
		// is replaced by the merged copy and every area is stamped with this article's id.
		for (Map.Entry<String, ArrayList<ArticleArea>> entry : areas.entrySet()) {
	        int pageNumber = Integer.parseInt( entry.getKey() );
	        ArticlePdfPageSize s = getArticlePdfPageSize(pageNumber);
	        ArrayList<ArticleArea> list = mergeAreas(entry.getValue(), imageWidth, imageHeight, s );
			entry.setValue(list);
			for (ArticleArea area : entry.getValue()) {
				area.setArticleExternalId(external_id);
			}
		}
	}

	/**
	 * Returns fresh scaled copies, so the input areas stay in server coordinates; areas not of
	 * type 1 are dropped.
	 */
	private ArrayList<ArticleArea> mergeAreas(ArrayList<ArticleArea> list, float width, float height, ArticlePdfPageSize size) {

		ArrayList<ArticleArea> result = new ArrayList<ArticleArea>();

		// Convert to local coordinates and remove all non-references ( type 1 )
		for (ArticleArea area : list) {
			if (area.getTypeId() == 1) {

				// Copy before scaling so the original list is not modified.
				area = new ArticleArea(area);
				area.scale(width, height, size);
				// check which of the rectangles are intersecting
				for (int i = 0; i < result.size(); i++) {
					ArticleArea area2 = result.get(i);
					// After a union the grown area may now touch earlier rectangles; removing and
					// stepping back keeps the scan covering every remaining one.
					if (area.intersectArea(area2)) {
						result.remove(area2);
						area = area.unionArea(area2);
						// the next rectangle moved to the current index
						i--;
					}
				}
				result.add(area);
			}
		}

		// Remove all rectangles that are completly inside of other rects
		for (int i = 0; i < result.size(); i++) {
			ArticleArea area1 = result.get(i);

			// If area1 intersects but does not contain area2, area1 is dropped, so partially
			// overlapping survivors keep only the later rectangle.
			for (int j = i + 1; j < result.size() && area1 != null; ) {
				ArticleArea area2 = result.get(j);

				if (area1.intersectArea(area2)) {
					if (area1.containsArea(area2)) {
						result.remove(area2);
					} else {
						result.remove(area1);
						area1 = null;
					}
				} else {
					j++;
				}
			}

			// The list shrank below index i, so the outer loop restarts from the first rectangle.
			if (area1 == null) {
				// start over from the first rectangle
				i = -1;
			}
		}

		return result;
	}

	public ArrayList<ArticleSummaryMetadata> getMetadata() {
		return metadata;
	}

	/**
	 * Returns a list of all authors of this article. Returns null ( undefined ) if information is not available ( ie. articles which have no authors
	 * return an empty list instead of null )
	 */
	public ArrayList<String> getAuthors()	{

		if ( metadata == null ) return null;

		for ( ArticleSummaryMetadata md : metadata ){
			// Assumes every metadata entry has a non-null name, otherwise equals throws.
			if ( md.metadata_name.equals("author")){
				return md.getValues();
			}
		}
		return null;
	}

	/**
	 * Returns a list of all sections of this article. Returns null ( undefined ) if information is not available ( ie. articles which have no sections
	 * return an empty list instead of null )
	 */
	public ArrayList<String> getSectionNames()	{

		if ( metadata == null ) return null;

		for ( ArticleSummaryMetadata md : metadata ){
			if ( md.metadata_name.equals("section")){
				return md.getValues();
			}
		}
		return null;
	}
}
