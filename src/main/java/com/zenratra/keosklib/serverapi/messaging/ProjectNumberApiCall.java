/*
 * Fetches a project number from the server with a GET and gives it to the listener as a
 * ProjectNumberResponse parsed by Gson. A non-empty body is parsed, and a body that is null or
 * empty produces a null result. In every case the listener, if one is set, gets the status code
 * unchanged.
 */
package com.zenratra.keosklib.serverapi.messaging;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Util;

public class ProjectNumberApiCall extends AbstractGenericAPICall<ProjectNumberApiCall.ProjectNumberResponse> {

    public ProjectNumberApiCall(Context context) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/google/project_number");
    }

    @Override
    protected void onResponseReceived(String responseString, int statusCode) {
        if (responseString != null && !responseString.equals("")) {
            ProjectNumberResponse response = null;

            try {
                response = parseJSON(responseString);
            } catch (RuntimeException e) {
                // A parse failure is only printed, so the listener still gets called below, with a
                // null response.
                e.printStackTrace();
            }

            if (getGenericListener() != null) {
                getGenericListener().onCallFinished(getUrlString(), response, statusCode);
            }
        } else if (getGenericListener() != null) {
            getGenericListener().onCallFinished(getUrlString(), null, statusCode);
        }
    }

    /**
     * Gson throws JsonSyntaxException, a RuntimeException, on malformed JSON; that is why the
     * caller catches RuntimeException.
     */
    public ProjectNumberResponse parseJSON(String json) throws RuntimeException {
        return new Gson().fromJson(json, ProjectNumberResponse.class);
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    public static class ProjectNumberResponse {

        /**
         * Gson fills this field by matching the JSON key "project_number" to the field name, so
         * renaming the field breaks parsing.
         */
        private String project_number;

        /**
         * Returns the project number
         *
         * @return the project number
         */
        public String getProjectNumber() {
            return project_number;
        }

        public void setProjectNumber(String project_number) {
            this.project_number = project_number;
        }
    }
}
