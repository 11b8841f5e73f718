/*
 * Downloads a JSON object of named HTML container strings and hands the listener a map that keeps
 * only entries with a real value. Nothing is cached, and shouldDownloadData always returns true,
 * so every run hits the server. An empty response is reported as an aborted call with the
 * download_failed message.
 */
package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GroupsAdApiCall extends AbstractGenericOverviewApiCall<HashMap<String, String>> {

    private final MagListXMLInterface mMagListXmlDao;

    public GroupsAdApiCall (Context context) {
        super(context);

        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);

        setUrlString(Util.getServerUrlBase() +
                "/clientapi/v1/groups/html_container");
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String response, int statusCode){
        HashMap<String,String> hashmap = null;
        // An empty body leaves hashmap null, which leads to the abort branch below.
        if(!response.equals("")){
            Gson gson = new Gson();
            // Every value must be a JSON string: any other type makes the casts below throw
            // ClassCastException. Example: {"a":"<div/>","b":"","c":"null"} keeps only "a".
            HashMap parsed = gson.fromJson(response, HashMap.class);
            hashmap = new HashMap<>();
            // keep only entries with a non-empty value
            for (Map.Entry pair : (Set<Map.Entry>) parsed.entrySet()) {
                if ( pair.getValue() != null && !((String) pair.getValue()).equals("null") && !((String) pair.getValue()).equals("")) {
                    hashmap.put((String) pair.getKey(), (String) pair.getValue());
                }
            }
        }

        if (getGenericListener() != null) {
            if (hashmap != null){
                getGenericListener().onCallFinished(response, hashmap, mStatusCode);
            } else{
                getGenericListener().onCallAborted(getUrlString(), true, statusCode, getContext().getString(R.string.download_failed));
            }

        }
    }

    @Override
    public boolean shouldDownloadData() {
            // No cache exists for this call, so there is never a stored copy to fall back on.
            return true;
    }
}
