package com.zenratra.keosklib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.viewer.MagazineOverviewAbstract;

/**
 * Class used to store/retrieve global application configuration properties (such as app token, share,...)
 */
public class AppConfig {

    // Data
    private static AppConfig mInstance;
    /**
     * Holds the application context of the context passed to the first getInstance(Context) call;
     * later calls with a different context do not replace it.
     */
    private Context mApplicationContext;
    private static final String APP_CONFIG_PREFERENCES = "AppConfigPreferences";

    private static final String APP_TOKEN_KEY = "AppTokenKey";
    private static final String DEFAULT_SHARE_KEY = "defaultShare";
    private static final String SHARE_DISABLED_KEY = "isShareDisabled";
    private static final String INDEX_DISABLED_KEY = "isIndexDisabled";
    private static final String TEASER_THUMBNAILS_DISABLED_KEY = "isTeaserThumbnailsDisabled";
    private static final String TEASER_SHARE_DISABLED_KEY = "isTeaserShareDisabled";
    private static final String SEARCH_DISABLED_KEY = "isSearchDisabled";
    private static final String IS_PAK_ONLY_KEY = "isPakOnly";
    private static final String DEVICE_MARKET_TYPE_KEY = "deviceMarketType";
    private static final String AUTO_DOWNLOAD_KEY = "AutomaticallyDownloadMagazines";
    private static final String AUTO_DOWNLOAD_MOBILE_KEY = "AutomaticallyDownloadMagazinesOnMobile";
    private static final String PAYMENT_PROVIDER_KEY = "PaymentProviderKey";
    private static final String GOOGLE_ANALYTICS_OPT_OUT_KEY = "GoogleAnalyticsOptOut";
    private static final String IS_PREMIUM_APP_FIRST_LAUNCH = "isPremiumAppFirstLaunch";
    private static final String MAG_DEFAULT_START_VIEW = "magDefaultStartView";
    private static final String USE_RASCH_INDICATOR = "useRaschIndicator";
    private static final String USE_AUTH0 = "useAuth0";
    private static final String APP_SETTINGS = "appSettings";

    /**
     * Static, so it is shared by every caller and lives as long as the class; a value set here is
     * returned without reading preferences again.
     */
    private static AuthenticationAppSettings sAppSettings;

    /**
     * Kept in memory only, never written to preferences, so it resets to false whenever the
     * process starts again.
     */
    private boolean mIsStartedFromDeeplink = false;

    /**
     * Default share type
     */
    public enum ShareType {
        HTML5, FLASH, APPSTORE
    }

    /**
     * Market the device is running on
     */
    public enum DeviceMarketType{
        /**
         * The lowercase strings are not what gets stored; setDeviceMarketType saves the enum name,
         * such as "GOOGLE".
         */
        GOOGLE("google"), SAMSUNG("samsung");
        private String deviceMarketType;
        
        DeviceMarketType(String deviceMarketType){
            this.deviceMarketType = deviceMarketType;
        }

        public String getDeviceMarketType() {

            return deviceMarketType;
        }
    }

    /**
     * Exception thrown when getInstance() is called without an application context first
     */
    public static class AppConfigInitException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public AppConfigInitException() {
            super("AppConfig was not initialized with an application context: call AppConfig.getInstance(Context applicationContext)");
        }
    }

    /**
     * Default constructor
     *
     * @param applicationContext
     */
    private AppConfig(final Context applicationContext) {
        mApplicationContext = applicationContext != null ? applicationContext.getApplicationContext() : null;
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public synchronized static AppConfig getInstance(final Context applicationContext) {
        // The first caller's context is kept for good; later calls ignore their argument, even
        // when it is null.
        if (mInstance == null) {
            mInstance = new AppConfig(applicationContext);
        }
        return mInstance;
    }

    /**
     * Get the singleton instance
     *
     * @return singleton instance
     */
    public synchronized static AppConfig getInstance() {
        // Throws until getInstance(Context) has run at least once in this process.
        if (mInstance == null) {
            throw new AppConfigInitException();
        }
        return mInstance;
    }

    /**
     * SharedPreferences handler
     */
    private SharedPreferences getSharedPreferences() {
        // Reached when the first getInstance(Context) was given null, which creates an instance
        // that has no context.
        if (mApplicationContext == null) {
            throw new AppConfigInitException();
        }
        return mApplicationContext.getSharedPreferences(APP_CONFIG_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Save the payment provider
     */
    public void setPaymentProvider(Constants.PaymentProvider paymentProvider) {
        if (paymentProvider != null) {
            // Stores the enum name, so renaming a PaymentProvider constant makes valueOf throw on
            // a value stored under the old name.
            getSharedPreferences().edit().putString(PAYMENT_PROVIDER_KEY, paymentProvider.toString()).commit();
        }
    }

    /**
     * Get the payment provider
     *
     * @return paymentProvider
     */
    public Constants.PaymentProvider getPaymentProvider() {
        String paymentProviderAsString = getSharedPreferences().getString(PAYMENT_PROVIDER_KEY, null);
        if (paymentProviderAsString == null) {
            return null;
        }
        // Throws IllegalArgumentException if the stored text matches no current constant.
        return Constants.PaymentProvider.valueOf(paymentProviderAsString);
    }

    /**
     * Save the app token
     *
     * @param appToken the app token
     */
    public void setAppToken(final String appToken) {
        // A null token is ignored rather than clearing the stored one, so this method cannot
        // remove a token.
        if (appToken != null) {
            getSharedPreferences().edit().putString(APP_TOKEN_KEY, appToken).commit();
        }
    }

    /**
     * Get the app token
     *
     * @return appToken the app token
     */
    public String getAppToken() {
        return getSharedPreferences().getString(APP_TOKEN_KEY, null);
    }

    /**
     * Store the default share type in the shared preferences
     */
    public void setDefaultShareType(final ShareType shareType) {
        if (shareType != null) {
            getSharedPreferences().edit().putString(DEFAULT_SHARE_KEY, shareType.toString()).commit();
        }
    }

    /**
     * Get the default share type from the shared preferences
     *
     * @return shareType the default share type, APPSTORE if not stored yet
     */
    public ShareType getDefaultShareType() {
        String shareTypeAsString = getSharedPreferences().getString(DEFAULT_SHARE_KEY, null);
        if (shareTypeAsString == null) {
            // With nothing stored yet the default is APPSTORE, not null.
            return ShareType.APPSTORE;
        }
        return ShareType.valueOf(shareTypeAsString);
    }

    /**
     * Store in the preference if sharing is disabled
     *
     * @param shareDisabled share disabled status
     */
    public void setShareDisabled(final boolean shareDisabled) {
        getSharedPreferences().edit().putBoolean(SHARE_DISABLED_KEY, shareDisabled).commit();
    }

    /**
     * Check if share is disabled, according to the preference
     *
     * @return shareDisabled share disabled status
     */
    public boolean isShareDisabled() {
        return getSharedPreferences().getBoolean(SHARE_DISABLED_KEY, false);
    }

    /**
     * Store in the preference if teaser thumbnails are disabled
     *
     * @param teaserThumbnailsDisabled thumbnail disabled status
     */
    public void setTeaserThumbnailsDisabled(final boolean teaserThumbnailsDisabled) {
        getSharedPreferences().edit().putBoolean(TEASER_THUMBNAILS_DISABLED_KEY, teaserThumbnailsDisabled).commit();
    }

    /**
     * Check if teaser thumbnails are disabled, according to the preference
     *
     * @return teaserThumbnailsDisabled teaser thumbnails disabled status
     */
    public boolean isTeaserThumbnailsDisabled() {
        return getSharedPreferences().getBoolean(TEASER_THUMBNAILS_DISABLED_KEY, false);
    }

    /**
     * Store in the preference if teaser share is disabled
     *
     * @param teaserShareDisabled share disabled status
     */
    public void setTeaserShareDisabled(final boolean teaserShareDisabled) {
        getSharedPreferences().edit().putBoolean(TEASER_SHARE_DISABLED_KEY, teaserShareDisabled).commit();
    }

    /**
     * Check if teaser share is disabled, according to the preference
     *
     * @return teaserShareDisabled teaser share disabled status
     */
    public boolean isTeaserShareDisabled() {
        return getSharedPreferences().getBoolean(TEASER_SHARE_DISABLED_KEY, false);
    }

    /**
     * Store in the preference if index is disabled
     *
     * @param indexDisabled index disabled status
     */
    public void setIndexDisabled(final boolean indexDisabled) {
        getSharedPreferences().edit().putBoolean(INDEX_DISABLED_KEY, indexDisabled).commit();
    }

    /**
     * Check if index is disabled, according to the preference
     *
     * @return indexDisabled index disabled status
     */
    public boolean isIndexDisabled() {
        return getSharedPreferences().getBoolean(INDEX_DISABLED_KEY, false);
    }

    /**
     * Store in the preference if search is disabled
     *
     * @param searchDisabled search disabled status
     */
    public void setSearchDisabled(final boolean searchDisabled) {
        getSharedPreferences().edit().putBoolean(SEARCH_DISABLED_KEY, searchDisabled).commit();
    }

    /**
     * Check if search is disabled, according to the preference
     *
     * @return searchDisabled search disabled status
     */
    public boolean isSearchDisabled() {
        return getSharedPreferences().getBoolean(SEARCH_DISABLED_KEY, false);
    }

    /**
     * Check if pak only mode is set, according to the preference
     *
     * @return isPakOnly pak only status
     */
    public boolean isPakOnly() {
        return getSharedPreferences().getBoolean(IS_PAK_ONLY_KEY, false);
    }

    /**
     * Store in the preference if it is in pak only mode
     *
     * @param isPakOnly pak only status
     */
    public void setIsPakOnly(final boolean isPakOnly) {
        getSharedPreferences().edit().putBoolean(IS_PAK_ONLY_KEY, isPakOnly).commit();
    }

    /**
     * Set the device market type from the matching enum value
     * @param deviceMarketType the {@link DeviceMarketType}
     */
    public void setDeviceMarketType(final DeviceMarketType deviceMarketType){
        if(deviceMarketType != null){
            // The enum name is stored, not getDeviceMarketType(); getDeviceMarketType below
            // depends on this for valueOf.
            getSharedPreferences().edit().putString(DEVICE_MARKET_TYPE_KEY, deviceMarketType.toString()).commit();
        }
    }

    /**
     * Get the Device market type from the share preferences (null its a default state)
     * @return market type
     */
    public DeviceMarketType getDeviceMarketType() {
        String deviceMarketTypeAsString = getSharedPreferences().getString(DEVICE_MARKET_TYPE_KEY, null);
        if (deviceMarketTypeAsString == null) {
            // Null means no market has been set yet; callers must handle it.
            return null;
        }
        return DeviceMarketType.valueOf(deviceMarketTypeAsString);
    }


    // Started from deeplink ==========
    public void setIsStartedFromDeeplink(boolean startedFromDeeplink) {
        mIsStartedFromDeeplink = startedFromDeeplink;
    }


    public boolean getIsStartedFromDeeplink() {
        return mIsStartedFromDeeplink;
    }

    //Default Magazine start view =======================

    public void setMagDefaultStartView(final MagazineOverviewAbstract.ViewerType magDefaultStartView) {
        if(magDefaultStartView != null) {
            getSharedPreferences().edit().putString(MAG_DEFAULT_START_VIEW, magDefaultStartView.toString()).commit();
        }
    }

    public MagazineOverviewAbstract.ViewerType getMagDefaultStartView() {
        String magDefaultStartView = getSharedPreferences().getString(MAG_DEFAULT_START_VIEW, null);
        if (magDefaultStartView == null) {
            // With nothing stored yet the default is SMARTICLE.
            return MagazineOverviewAbstract.ViewerType.SMARTICLE ;
        }
        return MagazineOverviewAbstract.ViewerType.valueOf(magDefaultStartView);
    }

    //====================

    //Loading indicator ====================
    public void setUseRaschIndicator(boolean useRaschIndicator) {
        // This value is written but never read back; getUseRaschIndicator decides only from the
        // app settings.
        getSharedPreferences().edit().putBoolean(USE_RASCH_INDICATOR, useRaschIndicator).commit();
    }

    public boolean getUseRaschIndicator() {
        if (getAppSettings() != null && getAppSettings().getLoadingIndicator() != null) {
            // True only when the loading indicator setting is exactly "horizontal_boxes", which is
            // case-sensitive.
            return getAppSettings().getLoadingIndicator().equals("horizontal_boxes");
        } else {
            return false;
        }
    }
    //============================================

    //Use auth0 ====================
    public void setUseAuth0(boolean useAuth0) {
        getSharedPreferences().edit().putBoolean(USE_AUTH0, useAuth0).commit();
    }

    public boolean getUseAuth0() {
        return getSharedPreferences().getBoolean(USE_AUTH0, false);
    }
    //============================================

    //Google analytics opt out ====================================
    public void setGoogleAnalyticsOptOut(boolean googleAnalyticsOptOut) {
        getSharedPreferences().edit().putBoolean(GOOGLE_ANALYTICS_OPT_OUT_KEY, googleAnalyticsOptOut).commit();
    }

    public boolean isGoogleAnalyticsOptOut() {
        return getSharedPreferences().getBoolean(GOOGLE_ANALYTICS_OPT_OUT_KEY, false);
    }
    //===========================================================

    //Auto download ============================================
    public void setAutoDownload(boolean isAutoDownload) {
        getSharedPreferences().edit().putBoolean(AUTO_DOWNLOAD_KEY, isAutoDownload).commit();
    }

    public boolean isAutoDownloadEnabled() {
        return getSharedPreferences().getBoolean(AUTO_DOWNLOAD_KEY, false);
    }
    //===========================================================

    //Auto download Mobile up ============================================
    public void setAutoDownloadMobile(boolean isAutoDownload) {
        getSharedPreferences().edit().putBoolean(AUTO_DOWNLOAD_MOBILE_KEY, isAutoDownload).commit();
    }

    public boolean isAutoDownloadMobileEnabled() {
        return getSharedPreferences().getBoolean(AUTO_DOWNLOAD_MOBILE_KEY, false);
    }
    //===========================================================

    //Premium app first launch (true only once) =================================================

    public boolean isPremiumAppFirstLaunch() {
        // Defaults to true, so the very first call returns true and writes false; every later call
        // returns false.
        boolean isPremiumAppFirstLaunch = getSharedPreferences().getBoolean(IS_PREMIUM_APP_FIRST_LAUNCH, true);
        if (isPremiumAppFirstLaunch) {
            getSharedPreferences().edit().putBoolean(IS_PREMIUM_APP_FIRST_LAUNCH, false).commit();
        }
        return isPremiumAppFirstLaunch;

    }


    //App settings object ==========================================
    public void setAppSettings(AuthenticationAppSettings appSettings){
        // Setting null clears the cache here, but the stored JSON then becomes "null", and Gson
        // reads that back as null.
        sAppSettings = appSettings;
        Gson gson = new Gson();
        getSharedPreferences().edit().putString(APP_SETTINGS, gson.toJson(sAppSettings)).commit();
    }

    public AuthenticationAppSettings getAppSettings(){
       // Lazy load: preferences are read only while the static cache is empty, and an absent entry
       // leaves it null.
       if(sAppSettings == null){
           Gson gson = new Gson();
           String appSettingsString = getSharedPreferences().getString(APP_SETTINGS, null);
           if(appSettingsString != null){
               // Renames this key in stored JSON before parsing, so that data saved under
               // "3dz_google_analytics_id" fills the field read as "threedz_google_analytics_id".
               appSettingsString = appSettingsString.replace("3dz_google_analytics_id", "threedz_google_analytics_id");
               sAppSettings = gson.fromJson(appSettingsString, AuthenticationAppSettings.class);
           }
       }

        return sAppSettings;
    }

}
