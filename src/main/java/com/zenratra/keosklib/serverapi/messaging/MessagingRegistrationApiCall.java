/*
 * Registers this device with the server's push service by sending a PUT whose URL carries the app
 * token and a locally stored uuid, with the push token, language, time zone and a fixed device
 * type as parameters. The listener hears back only on a 204 response, and then gets a null result.
 */
package com.zenratra.keosklib.serverapi.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;

import java.util.Locale;

/**
 * A class to send user data to the messaging server.
 * The user data is identified by the uuid (universal unique identifier) which is stored locally.
 */
public class MessagingRegistrationApiCall extends AbstractGenericAPICall<Void> {

    /**
     * 204 (No Content) is the only status this call treats as success, so no response body is
     * expected.
     */
    private static final int SUCCCES = 204;

    private static final String PUSH_TOKEN = "push_token";
    private static final String LANGUAGE = "language";
    private static final String TIME_ZONE = "time_zone";
    private static final String DEVICE_TYPE = "device_type";
    private static final String DEVICE_TYPE_VALUE = "Android";

    public MessagingRegistrationApiCall(Context context, String pushToken, String language, String timeZone) {
        super(context);

        String appToken = AppConfig.getInstance().getAppToken();
        SharedPreferences prefs = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        // Reads the uuid that was stored earlier under "uuidKey"; if none was ever saved this is
        // null, and String.format then writes the text "null" into the path.
        String uuid = prefs.getString("uuidKey", null);

        // The app token and the uuid fill the two %s slots in that order, and Locale.US keeps the
        // formatting the same on every device locale.
        setUrlString(String.format(Locale.US, Util.getServerUrlBase() + "/clientapi/v1/push/app/%s/udid/%s", appToken, uuid));
        getPutParameters().put(PUSH_TOKEN, pushToken);
        getPutParameters().put(LANGUAGE, language);
        getPutParameters().put(TIME_ZONE, timeZone);
        getPutParameters().put(DEVICE_TYPE, DEVICE_TYPE_VALUE);
    }

    @Override
    protected void onResponseReceived(String responseString, int statusCode) {
        // Any other status, including errors, ends without a listener callback.
        if (statusCode == SUCCCES) {
            if (getGenericListener() != null) {
                getGenericListener().onCallFinished(getUrlString(), null, SUCCCES);
            }
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
