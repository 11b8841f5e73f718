/*
 * Fetches the languages available for the publisher as iso_code and translation pairs and caches
 * the raw JSON body in the MagListXML table under the request URL. shouldDownloadData refetches
 * when nothing is cached or the cached row is older than CACHE_LIFETIME (twelve hours).
 * onOverviewApiCallResponseReceived parses either the server body, which it then stores, or the
 * cached body when the response is empty. It passes the resulting list, or null, to the generic
 * listener.
 */
package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds out all languages which are available for the publisher
 */
public class MagazineAvailableLanguagesApiCall extends AbstractGenericOverviewApiCall<List<MagazineAvailableLanguagesApiCall.AvailableLanguage>>  {

    /**
     * DAO over cached bodies; the URL string is the key for select, delete and insert.
     */
    private MagListXMLInterface mMagListXmlDao = null;

    // maximum cache lifetime is 12 hours
    private static final int CACHE_LIFETIME = 12 * 60 * 60 * 1000;


    public MagazineAvailableLanguagesApiCall(Context context) {
        super(context);

        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(getContext());

        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/magazines/available_languages");
    }


    @Override
    protected void onOverviewApiCallResponseReceived(String response, int statusCode) {
        try {
            List<AvailableLanguage> listResponse = null;

            // Unlike the groups call, finding nothing cached raises no abort here. onCallFinished
            // is still called, with a null list.
            if ("".equals(response))
            {
                // get data from database
                List<MagListXML> tmp = mMagListXmlDao.select(getUrlString());
                if (tmp.size() != 0) {
                    listResponse = parseJson(new String(tmp.get(0).getXml()));

                }
            } else { // response from server
                listResponse = parseJson(response);
                // The cache is written only after parsing succeeds, so a malformed body never
                // overwrites good cached data.
                insertIntoDatabase(response.getBytes());
            }

            if (getGenericListener() != null) {
                getGenericListener().onCallFinished(response, listResponse, mStatusCode);

            }
        } catch (Exception e) {
            // JSON or DAO errors are reported as an abort with the false flag and the exception
            // message.
            e.printStackTrace();

            if (getGenericListener() != null) {
                getGenericListener().onCallAborted(getUrlString(), false, statusCode, e.getLocalizedMessage());
            }
        }
    }



    @Override
    protected boolean shouldDownloadData(){
        List<MagListXML> tmp = mMagListXmlDao.select(getUrlString());
        if(tmp.size() == 0){
            return true;
        }

        Date dbDate;
        dbDate = tmp.get(0).getDownloadDate();
        Date today = new Date();

        // Example: a row cached 12 hours and 1 ms ago gives 43,200,001 > 43,200,000, so it
        // downloads. At exactly 12 hours the cache is still used.
        long diff = today.getTime() - dbDate.getTime();
        if (diff > CACHE_LIFETIME) {
            return true;
        } else {
            return false;
        }
    }


    private void insertIntoDatabase(byte[] xmlByteArray) {
        // Delete-then-insert keeps a single row per URL, and shouldDownloadData reads only the
        // first row.
        if (mMagListXmlDao.select(getUrlString()).size() != 0) {
            mMagListXmlDao.delete(getUrlString());
        }
        mMagListXmlDao.insert(getUrlString(), xmlByteArray, 0L, new Date(System.currentTimeMillis()));
    }

    private List<AvailableLanguage> parseJson(String data) throws Exception {
        Gson gson = new Gson();
        // The body must be a JSON array of objects, or parsing throws. An empty array gives an
        // empty list.
        JSONArray json = new JSONArray(data);
        List<AvailableLanguage> tabResponses = new ArrayList<AvailableLanguage>();

        for(int i = 0; i < json.length(); i++)
        {
            JSONObject jsonObject =  json.getJSONObject(i);
            // Gson fills iso_code and translation from JSON keys of the same names through the
            // fields, whatever the getter names are.
            AvailableLanguage myResponse = gson.fromJson(jsonObject.toString(), AvailableLanguage.class);
            tabResponses.add(myResponse);
        }
        return tabResponses;
    }


    /**
     * Helper class.
     */
    public static class AvailableLanguage {

        private String iso_code;
        private String translation;

        public String getLanguageIsoCode(){
            return iso_code;
        }

        public void setLanguageIsoCode(String iso_code){
            this.iso_code = iso_code;
        }

        public String getTranslation(){
            return translation;
        }

        public void setTranslation(String translation){
            this.translation = translation;
        }
    }
}
