/*
 * A singleton without state whose trackEvent checks the opt-out flag on each call, then builds a
 * fresh string map: the category and action come from the enum constant's name, and the magazine
 * title and external id, the page and the article title are added only when given. The map goes to
 * AnalyticsService in a single send call. Renaming an enum constant therefore changes the strings
 * that are reported.
 */
package com.zenratra.keosklib.tracking;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.util.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import analyticsstub.AnalyticsService;

/**
 * Builds the app's analytics events (type, magazine, page, article title) and hands them to the
 * analytics service; nothing is sent while the user has opted out (the menu's diagnosis switch).
 */
public class TrackingManager {

    /**
     * Each name has the form SCREEN_ACTION; the text before the first underscore is the category
     * and the rest is the action. Every constant here has an underscore, which both getters need:
     * without one, indexOf returns -1 and getCategory's substring(0, -1) throws.
     */
    public enum TrackingEventType {
        ARTICLE_BOOKMARKS_CLICK,
        ARTICLE_CLOSE_CLICK,
        ARTICLE_INDEX_CLICK,
        ARTICLE_NEXTARTICLE_SWIPE,
        ARTICLE_PDF_CLICK,
        ARTICLE_PREVIOUSARTICLE_SWIPE,
        ARTICLE_SEARCH_CLICK,
        ARTICLE_SHARE_CLICK,
        BOOKMARKS_CLOSE_CLICK,
        COUPON_ACTIVATE_CLICK,
        COUPON_CLOSE_CLICK,
        DOWNLOADEDISSUES_CLOSE_CLICK,
        DOWNLOADEDISSUES_COVER_CLICK,
        DOWNLOADEDISSUES_DELETE_CLICK,
        INLINESTOREFRONT_CLOSE_CLICK,
        INLINESTOREFRONT_COUPON_CLICK,
        INLINESTOREFRONT_PAK_CLICK,
        INLINESTOREFRONT_SINGLEPURCHASE_CLICK,
        INLINESTOREFRONT_SUBSCRIPTION_CLICK,
        MAINMENU_APPRECOMMENDATIONS_CLICK,
        MAINMENU_AUTODOWNLOAD_TOGGLE,
        MAINMENU_BOOKMARKS_CLICK,
        MAINMENU_CANCEL_SUBSCRIPTION_CLICK,
        MAINMENU_CLEANMEMORY_CLICK,
        MAINMENU_CREDIT_CLICK,
        MAINMENU_DIAGNOSIS_TOGGLE,
        MAINMENU_DOWNLOADEDISSUES_CLICK,
        MAINMENU_GROUPTOGGLE_CLICK,
        MAINMENU_IMPRINT_CLICK,
        MAINMENU_LATESTISSUE_CLICK,
        MAINMENU_MOBILEDATA_TOGGLE,
        MAINMENU_PRIVACY_CLICK,
        MAINMENU_RESTORE_CLICK,
        MAINMENU_SAVEISSUES_CLICK,
        MAINMENU_SHARE_CLICK,
        MAINMENU_SHOPGROUP_CLICK,
        MAINMENU_SHOP_CLICK,
        MAINMENU_TERMS_CLICK,
        MAINMENU_VERSION_CLICK,
        MENUBUTTON_CLICK,
        PAK_CLOSE_CLICK,
        PAK_LOGIN_CLICK,
        PAK_LOGOUT_CLICK,
        PAK_PASSWORDRESET_CLICK,
        PAK_PROFILE_CLICK,
        PAK_REGISTER_CLICK,
        PDF_BOOKMARKS_CLICK,
        PDF_CLOSE_CLICK,
        PDF_PAGE_OPENED,
        PDF_READINGMODE_CLICK,
        PDF_SEARCH_CLICK,
        PDF_SHARE_CLICK,
        PDF_TOC_CLICK,
        SEARCHRESULT_ARTICLE_CLICK,
        SEARCHRESULT_DELETE_CLICK,
        STOREFRONT_ARCHIVECOVER_CLICK,
        STOREFRONT_ARCHIVEDELETE_CLICK,
        STOREFRONT_ARCHIVEDOWNLOAD_CLICK,
        STOREFRONT_CANCELDOWNLOAD_CLICK,
        STOREFRONT_COUPON_CLICK,
        STOREFRONT_COVER_CLICK,
        STOREFRONT_DELETE_CLICK,
        STOREFRONT_DOWNLOAD_CLICK,
        STOREFRONT_LEFTSCROLL_CLICK,
        STOREFRONT_LEFTSCROLL_SWIPE,
        STOREFRONT_PAK_CLICK,
        STOREFRONT_PREVIEW_CLICK,
        STOREFRONT_READ_CLICK,
        STOREFRONT_RIGHTSCROLL_CLICK,
        STOREFRONT_RIGHTSCROLL_SWIPE,
        STOREFRONT_SINGLEPURCHASE_CLICK,
        STOREFRONT_SUBSCRIPTION_CLICK,
        SUBSCRIPTION_12MONTHS_CLICK,
        SUBSCRIPTION_1MONTH_CLICK,
        SUBSCRIPTION_2MONTHS_CLICK,
        SUBSCRIPTION_3MONTHS_CLICK,
        SUBSCRIPTION_6MONTHS_CLICK,
        SUBSCRIPTION_7DAYS_CLICK,
        TOC_ARTICLE_CLICK,
        TOC_MENU_CLOSE_CLICK,
        TOC_MENU_INDEX_CLICK,
        TOC_MENU_PAGES_CLICK,
        TOC_PAGE_CLICK;

        /** The screen the event belongs to: the part of the name before the first underscore. */
        public String getCategory() {
            return name().substring(0, name().indexOf('_')).toLowerCase(Locale.US);
        }

        public String getAction() {
            // Example: MAINMENU_CANCEL_SUBSCRIPTION_CLICK gives "cancel_subscription_click"; later
            // underscores stay in the action.
            return name().substring(name().indexOf('_') + 1).toLowerCase(Locale.US);
        }
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TrackingManager sInstance;

    private TrackingManager() {
    }

    /**
     * synchronized, so two threads calling at once can't create two instances.
     */
    public static synchronized TrackingManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingManager();
        }
        return sInstance;
    }

    /**
     * @param coverItem   the magazine the event concerns, or null
     * @param page        the page number, 0 when none
     * @param articleTitle the article's title, or null
     */
    public void trackEvent(TrackingEventType type, CoverItem coverItem, int page, String articleTitle) {
        // Read on every call, so a change of the opt-out switch applies from the next event on.
        if (AppConfig.getInstance().isGoogleAnalyticsOptOut()) {
            return;
        }
        // A new map for each event; the standard keys come from AnalyticsService and the others
        // are plain strings.
        Map<String, String> event = new HashMap<>();
        event.put(AnalyticsService.CATEGORY, type.getCategory());
        event.put(AnalyticsService.ACTION, type.getAction());
        // With no cover item the event has neither a label nor a magazine id.
        if (coverItem != null) {
            event.put(AnalyticsService.LABEL, coverItem.getTitle());
            event.put("magazine_external_id", coverItem.getMagazineExternalId());
        }
        // Page 0 or below leaves the key out; e.g. page 12 is sent as "12".
        if (page > 0) {
            event.put("page", String.valueOf(page));
        }
        // Only null leaves the title out; an empty title is still sent.
        if (articleTitle != null) {
            event.put("article_title", articleTitle);
        }
        AnalyticsService.getInstance().send(event);
    }
}
