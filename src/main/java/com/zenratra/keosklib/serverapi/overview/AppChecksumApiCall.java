package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the creation date of the app's issue list checksum and stores it (ms) under
 * {@link Util#APP_CHECKSUM_CREATION_DATE_KEY} in the preferences "MyDataDocument". The overview calls download
 * again only while that date is newer than their cached answer.
 */
public class AppChecksumApiCall extends AbstractGenericOverviewApiCall<Long> {

    private static final String LOG_TAG = AppChecksumApiCall.class.getSimpleName();

    public AppChecksumApiCall(Context context) {
        super(context);
        setUrlString(Util.getAppChecksumUrl());
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String response, int statusCode) {
        try {
            // Throws when the body is not JSON or creation_date is missing or not a number. The
            // stored date is then left unchanged.
            long creationDate = new JSONObject(response).getLong("creation_date");
            // apply writes asynchronously, but the in-memory preferences already hold the value
            // for the next reader in this process.
            getContext().getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).edit()
                    .putLong(Util.APP_CHECKSUM_CREATION_DATE_KEY, creationDate).apply();
            if (getGenericListener() != null) {
                getGenericListener().onCallFinished(getUrlString(), creationDate, statusCode);
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, "no checksum date in the answer: " + response);
            if (getGenericListener() != null) {
                getGenericListener().onCallAborted(getUrlString(), false, statusCode, e.getMessage());
            }
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
