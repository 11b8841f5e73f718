/*
 * Turns a downloaded JSON array into a CoverItemList with Gson and stores the raw response bytes
 * in the database under the request URL. downloadXml records the URL and then hands off to
 * AbstractXmlDownloader. deserializeFromInputStream reads the whole stream, parses each array
 * element as a CoverItem, and only then calls insertIntoDatabase, which replaces any rows already
 * stored for that URL.
 */
package com.zenratra.keosklib.cover;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.XmlModel;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.download.AbstractXmlDownloader;
import com.zenratra.keosklib.download.DataDownloadListener;
import com.zenratra.keosklib.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverXmlDownloader extends AbstractXmlDownloader<CoverItemList> implements XmlModel {
    private static final int COVER_XML_MAX_CACHE_FILE_AGE = 300;
    private String mUrl;
    /**
     * Obtained once in the constructor from the DatabaseManager DAO factory; insertIntoDatabase
     * uses it.
     */
    private MagListXMLInterface mMagListXmlDao = null;

    public CoverXmlDownloader(File cacheDir, Context context) {
        super(cacheDir, COVER_XML_MAX_CACHE_FILE_AGE, false);
        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
    }

    @Override
    public void downloadXml(String url, DataDownloadListener<CoverItemList> listener) {
        // Set before the download starts: insertIntoDatabase stores the covers under it.
        mUrl = url;
        super.downloadXml(url, listener);
    }

    @Override
    protected CoverItemList deserializeFromInputStream(InputStream is) throws Exception {
        String line;
        // The stream is read fully once, so the bytes that are parsed are exactly the bytes that
        // get stored.
        byte[] byteArray = Util.readBytes(is);

        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);

        BufferedReader reader = new BufferedReader(new InputStreamReader(bis, StandardCharsets.UTF_8));
        StringBuilder stringBuilder = new StringBuilder();

        // Lines can be joined without separators because readLine drops only line breaks, and JSON
        // allows those only as whitespace between tokens.
        while((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        JSONArray jarray = new JSONArray(stringBuilder.toString());

        List<CoverItem> coverItems = new ArrayList<>();

        Gson gson = new Gson();
        for(int i = 0; i < jarray.length(); i++) {
            JSONObject jObject  = jarray.getJSONObject(i);
            String json = jObject.toString();

            // Gson maps fields by name. An element that is not an object makes getJSONObject
            // throw, and the exception leaves this method.
            CoverItem coverItem = gson.fromJson(json, CoverItem.class);

            coverItems.add(coverItem);
        }
        CoverItemList coverItemList = new CoverItemList(coverItems);
        // Storing happens only after every element has parsed, so a parse failure leaves the
        // stored rows for this URL untouched.
        insertIntoDatabase(byteArray);
        return coverItemList;
    }

    private void insertIntoDatabase(byte[] byteArray) {
        // Rows already stored for the URL are deleted first. Both branches then insert the same
        // values: the bytes, 0L and the current time.
        if (mMagListXmlDao.select(mUrl).size() != 0) {
            mMagListXmlDao.delete(mUrl);
            mMagListXmlDao.insert(mUrl, byteArray, 0L, new Date(System.currentTimeMillis()));
        } else {
            mMagListXmlDao.insert(mUrl, byteArray, 0L, new Date(System.currentTimeMillis()));
        }
    }
}
