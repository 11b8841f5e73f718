/*
 * Holds the app settings that Authentificator.store parses with Gson from the "app_settings" part
 * of the authentication answer and passes to AppConfig.setAppSettings. The class has no setters
 * and no logic: each getter returns one field as Gson filled it. A key missing from the JSON
 * leaves a String or List field null and a boolean field false. Recommendation is filled the same
 * way, once for each element of the "recommendations" array.
 */
package com.zenratra.keosklib.serverapi.auth;

import java.util.List;

/**
 * The app settings that the server sends with the authentication; AppConfig keeps them as JSON.
 * Field names follow the JSON keys, so keep them unchanged for Gson to fill them.
 */
public class AuthenticationAppSettings {

	/**
	 * The colours and the loading indicator are kept exactly as the strings of the answer; nothing
	 * here parses them.
	 */
	private String primary_button_colour;
	private String primary_button_colour_selected;
	private String primary_text_colour;
	private String secondary_button_colour;
	private String secondary_button_colour_selected;
	private String secondary_text_colour;
	private String loading_indicator;
	private boolean bookmarks_enabled;
	private boolean magazine_share_function_enabled;
	private String magazine_share_type;
	private String share_function_main_menu;
	private boolean high_resolution_images;
	private String weblink_url;
	/**
	 * Gson leaves this null, not an empty list, when the key is absent, so a caller must check for
	 * null before iterating.
	 */
	private List<String> whitelist_for_website_tab;
	private boolean title_above_cover;
	private boolean half_cover_used;
	private boolean group_overview_enabled;
	private boolean powered_by_disabled;
	private boolean has_paid_content;
	private String faq_url;
	private String about_url;
	private String privacy_url;
	private String shop_menu_caption;
	/**
	 * Null when the answer has no "recommendations" array; an empty array gives an empty list.
	 */
	private List<Recommendation> recommendations;
	// AppConfig renames the key "3dz_google_analytics_id" to this before parsing.
	private String threedz_google_analytics_id;

	public String getPrimaryButtonColour() {
		return primary_button_colour;
	}

	public String getPrimaryButtonColourSelected() {
		return primary_button_colour_selected;
	}

	public String getPrimaryTextColour() {
		return primary_text_colour;
	}

	public String getSecondaryButtonColour() {
		return secondary_button_colour;
	}

	public String getSecondaryButtonColourSelected() {
		return secondary_button_colour_selected;
	}

	public String getSecondaryTextColour() {
		return secondary_text_colour;
	}

	public String getLoadingIndicator() {
		return loading_indicator;
	}

	public boolean isBookmarksEnabled() {
		return bookmarks_enabled;
	}

	public boolean isMagazineShareFunctionEnabled() {
		return magazine_share_function_enabled;
	}

	public String getMagazineShareType() {
		return magazine_share_type;
	}

	/**
	 * The getter keeps the JSON key's underscores, like several others here; callers use these
	 * names as they stand, so renaming one changes the public API.
	 */
	public String getShare_function_main_menu() {
		return share_function_main_menu;
	}

	/**
	 * Uses "get" rather than "is" but returns the plain boolean, which is false when the key is
	 * missing.
	 */
	public boolean getHighResolutionImages() {
		return high_resolution_images;
	}

	public String getWeblinkUrl() {
		return weblink_url;
	}

	public List<String> getWhitelistForWebsiteTab() {
		return whitelist_for_website_tab;
	}

	public boolean isTitleAboveCover() {
		return title_above_cover;
	}

	public boolean isHalfCoverUsed() {
		return half_cover_used;
	}

	public boolean isGroupOverviewEnabled() {
		return group_overview_enabled;
	}

	public boolean isPoweredByDisabled() {
		return powered_by_disabled;
	}

	public boolean isHas_paid_content() {
		return has_paid_content;
	}

	public String getFaqURL() {
		return faq_url;
	}

	public String getAboutUrl() {
		return about_url;
	}

	public String getPrivacyUrl() {
		return privacy_url;
	}

	public String getShopMenuCaption() {
		return shop_menu_caption;
	}

	public List<Recommendation> getRecommendations() {
		return recommendations;
	}

	/**
	 * Another app of the publisher, shown in the recommendations list.
	 */
	public static class Recommendation {

		/**
		 * Named after the keys inside each recommendation object so Gson can fill them; any
		 * missing key leaves its field null.
		 */
		private String recommendation_title;
		private String recommendation_description;
		private String recommendation_play_store_link;
		private String recommendation_icon;

		public String getRecommendation_title() {
			return recommendation_title;
		}

		public String getRecommendation_description() {
			return recommendation_description;
		}

		public String getRecommendation_play_store_link() {
			return recommendation_play_store_link;
		}

		public String getRecommendation_icon() {
			return recommendation_icon;
		}
	}
}
