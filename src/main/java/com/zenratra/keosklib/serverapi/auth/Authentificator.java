/*
 * Authenticates the app in two steps. authentificate records whether an app token already exists
 * and starts AuthentificationCall on the thread pool. The call's constructor builds the POST
 * parameters from the device id, the package name and any stored uuid. onResponseReceived then
 * sorts the answer into an abort, an expiry or a success. On success, store writes the token, the
 * settings, the enum values and the flags into the AppConfig singleton, and writes the uuid into
 * the private preferences. After that the listener gets a warning if one is due, followed by
 * onAuthentified.
 */
package com.zenratra.keosklib.serverapi.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineOverviewAbstract;

import java.util.Date;
import java.util.UUID;

/**
 * Authenticates the app and device at the kiosk server: stores the app token, the app settings and
 * flags, and the device's uuid. The server's dates stay in force: an expired token is reported by
 * onAppTokenExpired (and nothing is stored), a token near its end by onAppTokenWarning before
 * onAuthentified. Callbacks arrive on the UI thread.
 */
public class Authentificator {

    public interface AuthentificatorListener {
        void onAuthentified(String userId);

        void onAborted(boolean cancelled, String errorMessage);

        void onAppTokenWarning(Date expireDate, String link, String message);

        void onAppTokenExpired(Date expireDate, String link, String message);
    }

    /**
     * This is the same preferences file that AppChecksumApiCall writes its checksum date into.
     */
    private static final String PREFERENCES = "MyDataDocument";
    private static final String UUID_KEY = "uuidKey";

    /**
     * May be null: every callback site checks it, so a call started without a listener still
     * stores its result.
     */
    private AuthentificatorListener mListener;

    public void setListener(AuthentificatorListener listener) {
        mListener = listener;
    }

    /**
     * Starts the authentication.
     *
     * @return true when the app had no app token yet (its first launch)
     */
    public boolean authentificate(Context context) {
        Context appContext = context.getApplicationContext();
        // Read before the call starts, so the value reflects the state before this authentication
        // stores a new token.
        boolean firstLaunch = AppConfig.getInstance(appContext).getAppToken() == null;
        // Passing the application context keeps the background call from holding on to the
        // caller's Activity.
        new AuthentificationCall(appContext).executeOnThreadPool();
        return firstLaunch;
    }

    private class AuthentificationCall extends AbstractGenericAPICall<Void> {

        AuthentificationCall(Context context) {
            super(context);
            setUrlString(Util.getServerUrlBase() + "/clientapi/v1/app/authenticate");
            setPutParamDataType(PutParamDataType.POST);
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String uuid = prefs.getString(UUID_KEY, null);
            // ANDROID_ID is preferred. Only when it is null does the stored uuid stand in as
            // device_id, and one is generated and saved the first time this happens.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                    // commit writes synchronously, so the same uuid is found on the next launch
                    // even if the process ends right away.
                    prefs.edit().putString(UUID_KEY, uuid).commit();
                }
                deviceId = uuid;
            }
            getPutParameters().put("device_id", deviceId);
            getPutParameters().put("app_id", context.getPackageName());
            // The uuid is sent whenever one is stored, even when ANDROID_ID is available; for
            // example, a uuid saved from an earlier answer by store goes along with the real
            // device id.
            if (uuid != null) {
                getPutParameters().put("uuid", uuid);
            }
        }

        @Override
        protected boolean shouldDownloadData() {
            return true;
        }

        @Override
        protected void onResponseReceived(String responseString, int statusCode) {
            JsonObject response = null;
            try {
                // Any parse failure leaves response null, including a body that is valid JSON but
                // not an object, where getAsJsonObject throws.
                response = JsonParser.parseString(responseString).getAsJsonObject();
            } catch (RuntimeException e) {
                // not JSON: no answer or an error page
            }
            if (response == null) {
                // A status of 0 is treated as no HTTP answer at all; any other status with a
                // non-JSON body is reported with its code.
                aborted(statusCode == 0 ? "The server cannot be reached." : "Authentication failed (HTTP " + statusCode + ").");
                return;
            }
            long now = System.currentTimeMillis();
            // valid_until is read as epoch milliseconds.
            Date validUntil = response.has("valid_until") ? new Date(response.get("valid_until").getAsLong()) : null;
            String link = string(response, "expired_link");
            String message = string(response, "message");
            // Expiry takes precedence over everything else. A 403, or a valid_until at or before
            // now, reports onAppTokenExpired and stores nothing, even when status 200 came with an
            // app_token. If there is no date, the current time is passed instead.
            if (statusCode == 403 || (validUntil != null && validUntil.getTime() <= now)) {
                if (mListener != null) {
                    mListener.onAppTokenExpired(validUntil != null ? validUntil : new Date(now), link, message);
                }
                return;
            }
            // Only exactly 200 with an app_token counts as success; a 201, or a 200 without a
            // token, ends in onAborted, using the server's "error" text when it is present.
            if (statusCode != 200 || !response.has("app_token")) {
                aborted(response.has("error") ? response.get("error").getAsString() : "Authentication failed (HTTP " + statusCode + ").");
                return;
            }
            // store can throw partway through, for example when valueOf meets an enum name it does
            // not know. Values written before that point stay in AppConfig, and the listener gets
            // onAborted instead of onAuthentified.
            try {
                store(response);
            } catch (RuntimeException e) {
                aborted("Authentication answer not understood: " + e.getMessage());
                return;
            }
            if (mListener != null) {
                // The warning needs a valid_until and a warning_from (ms) at or before now. It
                // always comes before onAuthentified and never replaces it.
                if (validUntil != null && response.has("warning_from") && response.get("warning_from").getAsLong() <= now) {
                    mListener.onAppTokenWarning(validUntil, link, message);
                }
                mListener.onAuthentified(string(response, "user_id"));
            }
        }

        private void store(JsonObject response) {
            AppConfig config = AppConfig.getInstance();
            config.setAppToken(string(response, "app_token"));
            if (response.has("app_settings")) {
                // Java field names cannot start with a digit, so the key is renamed in the JSON
                // text before Gson maps it onto threedz_google_analytics_id.
                String settings = response.get("app_settings").toString().replace("3dz_google_analytics_id", "threedz_google_analytics_id");
                config.setAppSettings(new Gson().fromJson(settings, AuthenticationAppSettings.class));
            }
            if (response.has("payment_provider")) {
                config.setPaymentProvider(Constants.PaymentProvider.valueOf(string(response, "payment_provider")));
            }
            if (response.has("default_share_type")) {
                config.setDefaultShareType(AppConfig.ShareType.valueOf(string(response, "default_share_type")));
            }
            if (response.has("device_market_type")) {
                config.setDeviceMarketType(AppConfig.DeviceMarketType.valueOf(string(response, "device_market_type")));
            }
            if (response.has("mag_default_start_view")) {
                config.setMagDefaultStartView(MagazineOverviewAbstract.ViewerType.valueOf(string(response, "mag_default_start_view")));
            }
            // A flag that is missing or null in the answer is stored as false, so every successful
            // authentication overwrites all eight of these settings.
            config.setShareDisabled(flag(response, "share_disabled"));
            config.setTeaserThumbnailsDisabled(flag(response, "teaser_thumbnails_disabled"));
            config.setTeaserShareDisabled(flag(response, "teaser_share_disabled"));
            config.setIndexDisabled(flag(response, "index_disabled"));
            config.setSearchDisabled(flag(response, "search_disabled"));
            config.setIsPakOnly(flag(response, "pak_only"));
            config.setUseAuth0(flag(response, "use_auth0"));
            config.setUseRaschIndicator(flag(response, "use_rasch_indicator"));
            // A uuid sent by the server replaces the stored one and is sent back as "uuid" on the
            // next authentication.
            if (response.has("uuid")) {
                getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(UUID_KEY, string(response, "uuid")).commit();
            }
        }

        private void aborted(String message) {
            if (mListener != null) {
                mListener.onAborted(false, message);
            }
        }
    }

    /**
     * Returns null for a missing key or a JSON null; for an object or array value, getAsString
     * throws.
     */
    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * A missing key or a JSON null gives false rather than an exception.
     */
    private static boolean flag(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }
}
