/*
 * Posts a request for a magazine's index XML and turns the reply into an IndexItemList. The base
 * downloader handles transport and caching. deserializeFromInputStream parses the mag wrapper,
 * stores the raw bytes in the database and stamps each entry with the owner and magazine ids.
 * downloadXml records the URL first because the database key is built from it during parsing.
 */
package com.zenratra.keosklib.index;

import android.content.Context;

import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.download.AbstractXmlDownloader;
import com.zenratra.keosklib.download.DataDownloadListener;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class IndexXmlDownloader extends AbstractXmlDownloader<IndexItemList> {

    /**
     * Passed to the base class as the maximum cache file age; its unit is defined there.
     */
    private static final int INDEX_XML_MAX_CACHE_FILE_AGE = 300;

    private final Serializer mXmlSerializer = new Persister();
    private String mUrl;
    private final MagListXMLInterface mMagListXMLInterface;

    public IndexXmlDownloader(File cacheFilesDir, Context context, String magExtId) {
        super(cacheFilesDir, INDEX_XML_MAX_CACHE_FILE_AGE, false);
        setPutParamDataType(AbstractGenericAPICall.PutParamDataType.POST);
        // The magazine id sent with the request is read back from these parameters when building
        // the database key.
        getPutParameters().put("mag_un_id", magExtId);
        getPutParameters().put("vn", "1.4.08");
        getPutParameters().put("d", "2");
        mMagListXMLInterface = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);

    }

    @Override
    protected IndexItemList deserializeFromInputStream(InputStream inputStream) throws Exception {
        // Need to read bytes first so that we can use one to turn them into a string and the
        // other for the serializer to turn them into an object
        byte[] bytes = Util.readBytes(inputStream);
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        Log.d(getClass().getSimpleName(), "index xml: " + new String(bytes));
        IndexListWrapper wrapper = mXmlSerializer
                .read(IndexListWrapper.class, stream, false);
        // Storing happens after a successful parse, so bytes that fail to parse never reach the
        // database. It also happens before the null check, so a reply without an index is still
        // stored.
        insertIntoDatabase(bytes);
        IndexItemList indexItemList = wrapper.getIndexItemList();
        // A mag element without the optional index gives an empty list, not a failed download.
        if (indexItemList == null) {
            return new IndexItemList(null, new ArrayList<IndexItem>());
        }
        for (IndexItem item : indexItemList.getIndexItemList()) {
            item.setOwnerId(wrapper.getOwnerId());
            // The mag id is an int in the XML and is stored as its decimal string; for example, 42
            // becomes "42".
            item.setMagId(String.valueOf(wrapper.getMagId()));
        }
        return indexItemList;
    }

    @Override
    public void downloadXml(String url, DataDownloadListener<IndexItemList> downloadListener) {
        mUrl = url;
        super.downloadXml(url, downloadListener);
    }

    private void insertIntoDatabase(byte[] bytes) {
        String key;
        String magExtId;
        magExtId = getPutParameters() != null ? getPutParameters().get("mag_un_id") : null;
        // Key example: URL "u" with mag_un_id "m" gives "um"; without that parameter, only the URL
        // is used.
        key = magExtId != null ? mUrl + magExtId : mUrl;
        // An existing row for the key is deleted before inserting, so the latest reply replaces
        // the stored one.
        if (mMagListXMLInterface.select(key).size() != 0) {
            mMagListXMLInterface.delete(key);
            mMagListXMLInterface.insert(key, bytes, 0, null);
        } else mMagListXMLInterface.insert(key, bytes, 0, null);
    }
}
