/*
 * Posts, with no parameters, to the cancel URL of the given group and hands the answer, a flat map
 * of strings, to the generic listener. If no map can be read, it reports an abort with the error
 * text from the body.
 */
package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.util.Util;

import java.util.HashMap;

/**
 * HTTP(S) POST call that cancels the user's subscription of a group.
 */
public class CancelSubscriptionApiCall extends AbstractGenericOverviewApiCall<HashMap<String, String>> {

    public CancelSubscriptionApiCall(Context context, String groupExternalId) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/groups/" + groupExternalId + "/subscription/cancel");
        setPutParamDataType(PutParamDataType.POST);
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // Without a listener nothing is parsed.
        if (getGenericListener() == null) {
            return;
        }
        HashMap<String, String> response = null;
        // Only 2xx bodies are parsed. A 200 with {"status":"canceled"} becomes a one-entry map; an
        // empty 2xx body makes Gson return null and is reported as an abort.
        if (statusCode / 100 == 2) {
            try {
                response = new Gson().fromJson(responseString, new TypeToken<HashMap<String, String>>() {}.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (response != null) {
            getGenericListener().onCallFinished(getUrlString(), response, statusCode);
        } else {
            getGenericListener().onCallAborted(getUrlString(), false, statusCode, Util.parseErrorJson(responseString));
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
