/*
 * Fetches a single integer list size from the server and saves it in SharedPreferences under the
 * type key, not through the listener. The value is also cached in the MagListXML table as a
 * Java-serialized int. When the response is empty, the cached value is used, or 0 if nothing is
 * cached. Any failure stores -1. shouldDownloadData uses the same checksum-time comparison as the
 * groups call. Only the type "magazineListSize" sets the URL, preferences, editor and DAO, and
 * both overrides use them.
 */
package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

public class MagazineListSizeApiCall extends AbstractGenericOverviewApiCall<Integer> {

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private String mType;
    private MagListXMLInterface mMagListXmlDao = null;

    // maximum cache lifetime is 10 minutes
    private static final int CACHE_LIFETIME = 10 * 60 * 1000;


    public MagazineListSizeApiCall(Context context, String type) {
        super(context);

        // For any other type every field stays null, and the overrides would dereference the null
        // DAO or editor. A null type throws here.
        if(type.equals("magazineListSize")) {

            setUrlString(Util.getServerUrlBase() + "/clientapi/v1/magazines/branded_app/list_size");
            mPreferences = context.getSharedPreferences("MyDataDocument", 0);
            mEditor = mPreferences.edit();
            mType = type;

            mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
        }
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String response, int statusCode) {

        int size = 0;
        try {
            if ("".equals(response)) {

                // get data from database
                List<MagListXML> tmp = mMagListXmlDao.select(getUrlString());
                if (tmp.size() != 0) {
                    // The cached bytes must come from intToBytes, because readInt expects the
                    // object-stream header written there.
                    size = bytesToInt(tmp.get(0).getXml());
                }
                else {
                    size = 0;
                }
            } else {
                // Only newline characters are stripped: "42\n" becomes 42, but "42\r\n" or a
                // padded value fails and falls to -1.
                size = Integer.parseInt(response.replace("\n", ""));
                insertIntoDatabase(intToBytes(size));
            }
        } catch (Exception e) {
            // Parse errors, stream errors and DAO errors all collapse to -1, so readers of the
            // preference cannot tell them apart.
            size = -1;
        }


        // The value is written to preferences on every path, including 0 and -1, and apply() saves
        // it asynchronously.
        mEditor.putInt(mType, size);
        mEditor.apply();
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

        // With the key absent, the default is now, which is later than any past download date, so
        // the size is fetched again.
        long checkSumTime = mPreferences.getLong(Util.APP_CHECKSUM_CREATION_DATE_KEY, today.getTime());
        long dbTime = dbDate.getTime();
        boolean shouldDownload = checkSumTime > dbTime;

        return (shouldDownload);
    }


    private void insertIntoDatabase(byte[] xmlByteArray) {
        // Removing the old row first keeps at most one row per URL.
        if (mMagListXmlDao.select(getUrlString()).size() != 0) {
            mMagListXmlDao.delete(getUrlString());
        }
        mMagListXmlDao.insert(getUrlString(), xmlByteArray, 0L, new Date(System.currentTimeMillis()));
    }


    private byte[] intToBytes(int size) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ObjectOutputStream adds its stream header before the 4 int bytes, so the stored array is
        // longer than 4 bytes.
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeInt(size);
        out.close();

        byte[] yourBytes = bos.toByteArray();
        bos.close();

        return yourBytes;
    }

    private int bytesToInt(byte[] yourBytes) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
        ObjectInputStream in = new ObjectInputStream(bis);
        int size = in.readInt();
        in.close();

        return size;
    }
}
