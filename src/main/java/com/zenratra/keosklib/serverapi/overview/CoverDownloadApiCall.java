/*
 * Downloads a JSON array of cover items for a URL, which is either built from app, category and
 * limit or passed in directly. The raw body is cached in the database under that URL, and the
 * listener gets the items wrapped in a CoverDownloadResponse. shouldDownloadData compares the
 * cached row's download date with a timestamp in shared preferences to decide whether a new
 * download is needed. An empty response string means the cached copy is parsed instead. Before
 * delivery, covers matching a stored purchase are marked not for sale, and every cover is marked
 * not for sale when the payment provider is ALL_FREE.
 */
package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;
import database.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * HTTP(S) GET call to download covers of a given category, defined by passed category id.
 */
public class CoverDownloadApiCall extends AbstractGenericOverviewApiCall<CoverDownloadApiCall.CoverDownloadResponse> {

    private static final String LOG_TAG = CoverDownloadApiCall.class.getSimpleName();
    private static final int CACHE_LIFETIME = 600000; //10 minutes

    private MagListXMLInterface mMagListXmlDao = null; //database access

    /**
     * Holds the timestamp that shouldDownloadData reads under Util.APP_CHECKSUM_CREATION_DATE_KEY.
     */
    private SharedPreferences mPreferences;

    /**
     * Kept for setPurchasedCovers, which needs a context to query stored purchases.
     */
    Context mContext;

    public CoverDownloadApiCall(Context context, int appID, int categoryID, int limit) {
        super(context);

        mContext = context;

        //get shared preferences (to get timestamp of last download of xml file)
        mPreferences = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);

        //set specific url
        setUrlString(Util.getCoverJSONUrl(context, appID, categoryID, limit));

        //get reference to database helper for magazines overview server timestamp storage
        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
    }

    /**
     * The given URL is used as is, and it is also the cache key for every select, delete and
     * insert below.
     */
    public CoverDownloadApiCall(Context context, String url) {
        super(context);

        mContext = context;

        //get shared preferences (to get timestamp of last download of xml file)
        mPreferences = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);

        //set specific url
        setUrlString(url);

        //get reference to database helper for magazines overview server timestamp storage
        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {

        CoverItemList response = null;
        try {
            //if server indicates that data is not modififed, get data from cache
            if ("".equals(responseString)) {
                //download failed; so get item from cache
                List<MagListXML> returnedList = mMagListXmlDao.select(getUrlString());
                if (returnedList.size() != 0) {
                    // new String(byte[]) decodes with the platform default charset, matching
                    // getBytes() in the insert below, so the cached text round-trips on the same
                    // device.
                    String xml = new String(returnedList.get(0).getXml());
                    response = parseJSON(xml);
                } else {
                    // When the cache is empty, the listener gets only an abort.
                    if (getGenericListener() != null) {
                        getGenericListener().onCallAborted(getUrlString(), false, statusCode, null);
                    }
                    return;
                }
            } else {
                //data was downloaded, so use it
                response = parseJSON(responseString);
                // The cache is written only after parseJSON succeeds, so a body that fails to
                // parse throws first and never replaces the cached copy.
                insertIntoDatabase(responseString.getBytes());
            }

            if (getGenericListener() != null) {
                CoverDownloadResponse response1 = new CoverDownloadResponse();
                if (response != null) {
                    // Purchases are applied before the ALL_FREE rule; both change the CoverItem
                    // objects in place, so the return value of modifiyCovers is not needed.
                    setPurchasedCovers(response);
                    modifiyCovers(response);
                }
                response1.setCoverItemList(response);
                // On this path the listener gets the original status code, including when the data
                // came from the cache.
                getGenericListener().onCallFinished(getUrlString(), response1, statusCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (getGenericListener() != null) {
                getGenericListener().onCallAborted(getUrlString(), false, statusCode, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Each array element is turned back into a string and parsed by Gson into a CoverItem.
     * org.json throws if the text is not an array or an element is not an object, and "[]" gives
     * an empty list. The result is never null.
     */
    public CoverItemList parseJSON(String json) throws Exception {
        Gson gson = new Gson();
        JSONArray jsonArray = new JSONArray(json);
        List<CoverItem> response = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            CoverItem coverItem = gson.fromJson(jsonArray.getJSONObject(i).toString(), CoverItem.class);
            response.add(coverItem);
        }
        return new CoverItemList(response);
    }

    @Override
    protected boolean shouldDownloadData() {
        boolean shouldDownload = true;

        List<MagListXML> returnedList = mMagListXmlDao.select(getUrlString());
        // With no cached row this returns true. With a row, the download is skipped only when the
        // stored timestamp is not newer than the row's download date.
        if (returnedList.size() != 0) {
            Date downloadDate = returnedList.get(0).getDownloadDate();
            Date date = new Date();

            //if last modificatin date on server is newer than local download date
            long lastDownloadLong = mPreferences.getLong(Util.APP_CHECKSUM_CREATION_DATE_KEY, date.getTime());
            if (lastDownloadLong <= downloadDate.getTime()) {
                shouldDownload = false;
            }
        }
        return shouldDownload;
    }

    /**
     * Removes any rows for this URL before inserting, and stamps the new row with the current
     * time, which shouldDownloadData later compares against.
     */
    private void insertIntoDatabase(byte[] xml) {
        List<MagListXML> returnedList = mMagListXmlDao.select(getUrlString());
        if (!(returnedList.size() == 0))
            mMagListXmlDao.delete(getUrlString());

        mMagListXmlDao.insert(getUrlString(), xml, 0, new Date(System.currentTimeMillis()));
    }

    private CoverItemList getFreeMagazines(CoverItemList coverItemList) {

        List<CoverItem> coverItems = coverItemList.getCoverItems();
        List<CoverItem> freeCoverList = new ArrayList<>();
        int mNoOfCovers = coverItems.size();

        for (int i = 0; i < mNoOfCovers; i++) {

            CoverItem coverItem = coverItems.get(i);

            if (!coverItem.isForSale()) {
                //this is a free issue
                freeCoverList.add(coverItem);
            }
        }

        return new CoverItemList(freeCoverList);
    }

    /**
     * Changes the items in place and returns the same list object it was given.
     */
    private CoverItemList convertToFreeMagazines(CoverItemList coverItemList) {
        List<CoverItem> coverItems = coverItemList.getCoverItems();
        int mNoOfCovers = coverItems.size();

        //convert all to free issues
        for (int i = 0; i < mNoOfCovers; i++) {
            CoverItem coverItem = coverItems.get(i);
            coverItem.setForSale(false);
        }

        return coverItemList;
    }

    /**
     * Only ALL_FREE changes anything; for every other payment provider the covers are returned
     * untouched.
     */
    private CoverItemList modifiyCovers(CoverItemList coverItemList) {
        switch (AppConfig.getInstance().getPaymentProvider()) {

            case ALL_FREE: {
                return convertToFreeMagazines(coverItemList);
            }
            default:
                return coverItemList;
        }
    }

    /**
     * Matches each purchase against each cover by magazine id, skipping ids that are null, and
     * marks matches not for sale. If the database query does not succeed, its message is logged
     * and the covers stay unchanged.
     */
    private void setPurchasedCovers(CoverItemList coverItemList) {
        DatabaseFacade.DatabaseResponse databaseResponse = new DatabaseFacade.DatabaseResponse();
        List<Purchase> purchaseList = DatabaseFacade.getPurchases(databaseResponse, mContext);

        if (databaseResponse.status == DatabaseFacade.Status.SUCCESS) {
            if (purchaseList != null && coverItemList != null) {
                List<CoverItem> coverItems = coverItemList.getCoverItems();
                for (Purchase purchase : purchaseList) {
                    for (CoverItem coverItem : coverItems) {
                        if (coverItem.getMagId() != null && purchase.getMagID() != null && coverItem.getMagId().equals(purchase.getMagID())) {
                            coverItem.setForSale(false);
                        }
                    }
                }
            }
        } else {
            Log.i(LOG_TAG, databaseResponse.message);
        }
    }

    /**
     * Wraps the cover list handed to the listener; the list is null only if it was set that way.
     */
    public static class CoverDownloadResponse {
        private CoverItemList coverItemList;

        public CoverItemList getCoverItemList() {
            return coverItemList;
        }

        public void setCoverItemList(CoverItemList coverItemList) {
            this.coverItemList = coverItemList;
        }

    }
}
