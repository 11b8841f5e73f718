package com.zenratra.keosklib.serverapi.messaging;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A class to get and send push config data from the server
 */
public class PushConfigApiCall extends AbstractGenericAPICall<List<PushConfigApiCall.PushConfigResponse>> {

    /**
     * Setting the config is acknowledged with 204, getting it with 200; onResponseReceived tells
     * the two constructors apart by this status alone.
     */
    private static final int SUCCCES_SET_CONFIG = 204;
    private static final int SUCCCES_GET_CONFIG = HttpURLConnection.HTTP_OK;

    /**
     * Constructor to get the config
     *
     * @param context the context used in the call
     */
    public PushConfigApiCall(Context context) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/push/app/config");
    }

    /**
     * Constructor to send the config
     *
     * @param context the context used in the call
     */
    public PushConfigApiCall(Context context, List<PushConfigSetting> settings) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/push/app/config");
        // The JSON body is passed as a put parameter keyed by the data type's own name, which the
        // base class uses to send raw JSON.
        setPutParamDataType(PutParamDataType.JSON);
        getPutParameters().put(PutParamDataType.JSON.toString(), createJsonString(settings));
    }

    @Override
    protected void onResponseReceived(String responseString, int statusCode) {
        // A 200 with an empty body calls no listener at all, and neither does any status other
        // than 200 or 204.
        if (statusCode == SUCCCES_GET_CONFIG) {
            if (responseString != null && !responseString.equals("")) {
                List<PushConfigResponse> response = null;
                try {
                    // Parse errors are only logged; the listener then receives null with a 200
                    // status.
                    response = parseJSON(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getGenericListener() != null) {
                    getGenericListener().onCallFinished(getUrlString(), response, SUCCCES_GET_CONFIG);
                }
            }
        }

        if (statusCode == SUCCCES_SET_CONFIG) {
            if (getGenericListener() != null) {
                getGenericListener().onCallFinished(getUrlString(), null, SUCCCES_SET_CONFIG);
            }
        }
    }

    private String createJsonString(List<PushConfigSetting> settings) {
        Gson gson = new Gson();
        // getAsJsonArray throws if the tree is not an array, so settings must be a non-null list;
        // an empty list gives "[]".
        JsonElement element = gson.toJsonTree(settings);
        JsonArray jsonArray = element.getAsJsonArray();
        return jsonArray.toString();
    }

    public List<PushConfigResponse> parseJSON(String json) throws Exception {
        Gson gson = new Gson();
        // Each element is re-serialized and parsed on its own, so one bad object fails the whole
        // list, and a top-level non-array throws.
        JSONArray jsonArray = new JSONArray(json);
        List<PushConfigResponse> response = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PushConfigResponse pushResponse = gson.fromJson(jsonArray.getJSONObject(i).toString(), PushConfigResponse.class);
            response.add(pushResponse);
        }
        return response;
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    /**
     * Class to model the push config response
     */
    public static class PushConfigResponse {

        private String group_external_id;
        private String group_title;
        private List<PushNotificationSettings> push_notification_settings;

        /**
         * Returns the external id of the group
         *
         * @return the external id of the group
         */
        public String getGroupExternalId() {
            return group_external_id;
        }

        public void setGroup_external_id(String group_external_id) {
            this.group_external_id = group_external_id;
        }

        /**
         * Returns the title of the group
         *
         * @return the title of the group
         */
        public String getGroupTitle() {
            return group_title;
        }

        public void setGroup_title(String group_title) {
            this.group_title = group_title;
        }

        /**
         * Returns a list of possible push data for the group
         *
         * @return a list of possible push data for the group
         */
        public List<PushNotificationSettings> getPushNotificationSettings() {
            return push_notification_settings;
        }

        public void setPush_notification_settings(List<PushNotificationSettings> push_notification_settings) {
            this.push_notification_settings = push_notification_settings;
        }
    }

    /**
     * Gson fills these fields by name from keys such as key_translation and value_type; the setter
     * names do not matter for parsing.
     */
    public static class PushNotificationSettings {

        private String key;
        private String key_translation;
        /**
         * A missing "value" key leaves the default false.
         */
        private boolean value;
        private String value_type;

        /**
         * Returns the key of the setting
         *
         * @return the key of the setting
         */
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Returns the value of the setting
         *
         * @return the value of the setting
         */
        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }

        public String getValueType() {
            return value_type;
        }

        public void setValueType(String value_type) {
            this.value_type = value_type;
        }

        public String getKeyTranslation() {
            return key_translation;
        }

        public void setKey_translation(String key_translation) {
            this.key_translation = key_translation;
        }
    }

    /**
     * This is the payload sent back to the server, so its field names become the JSON keys of each
     * array element.
     */
    public static class PushConfigSetting {

        private String group_external_id;
        private List<PushNotificationSettings> push_notification_settings;

        /**
         * Returns the external id of the group
         *
         * @return the external id of the group
         */
        public String getGroupExternalId() {
            return group_external_id;
        }

        public void setGroup_external_id(String group_external_id) {
            this.group_external_id = group_external_id;
        }

        /**
         * Returns a list of possible push data for the group
         *
         * @return a list of possible push data for the group
         */
        public List<PushNotificationSettings> getPushNotificationSettings() {
            return push_notification_settings;
        }

        public void setPush_notification_settings(List<PushNotificationSettings> push_notification_settings) {
            this.push_notification_settings = push_notification_settings;
        }
    }
}
