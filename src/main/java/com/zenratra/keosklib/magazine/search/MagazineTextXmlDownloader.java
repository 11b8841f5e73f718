package com.zenratra.keosklib.magazine.search;

import android.content.Context;

import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.download.AbstractXmlDownloader;
import com.zenratra.keosklib.download.DataDownloadListener;
import com.zenratra.keosklib.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Magazine text content XML downloader- e.g. downloads the entire content of a magazine for search function.
 */
public class MagazineTextXmlDownloader extends AbstractXmlDownloader<TextXmlMap> {
    private static final int CACHE_FILE_AGE = 300;
    private final Serializer mXmlSerializer = new Persister();
    private final MagListXMLInterface mMagListXMLInterface;
    private String mUrl;

    public MagazineTextXmlDownloader(File pCacheFile, Context pContext) {
        super(pCacheFile, CACHE_FILE_AGE, true);
        mMagListXMLInterface = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(pContext);
    }

    @Override
    public void downloadXml(String pUrl, DataDownloadListener<TextXmlMap> pListener) {
        // Set before the download starts: insertIntoDatabase stores the text under it.
        this.mUrl = pUrl;
        super.downloadXml(pUrl, pListener);
    }

    /**
     * Reads the whole stream into memory once so the same bytes can both be parsed and stored in
     * the database.
     */
    @Override
    protected TextXmlMap deserializeFromInputStream(InputStream inputStream) throws Exception {
        byte[] bytes = Util.readBytes(inputStream);
        InputStream tempInputStream = new ByteArrayInputStream(bytes);
        // Non-strict parsing lets unknown elements and attributes in the XML be skipped instead of
        // failing.
        TextXmlMap result = mXmlSerializer.read(TextXmlMap.class, tempInputStream, /* strict */false);

        // Runs only after parsing succeeds, so XML that fails to parse is never cached in the
        // database.
        insertIntoDatabase(bytes);

        tempInputStream.close();
        return result;
    }

    /**
     * This function will insert or replace values in the database by given by
     * xmlStreamByteArray.
     *
     * @param xmlStreamByteArray
     *            - file as byte array
     */
    private void insertIntoDatabase(byte[] xmlStreamByteArray) {
        long magId = 0;
        Date date = new Date();

        //Delete it if already added
        if (mMagListXMLInterface.select(mUrl).size() != 0) {
            mMagListXMLInterface.delete(mUrl);
            mMagListXMLInterface.insert(mUrl, xmlStreamByteArray, magId, date);
        } else {
            mMagListXMLInterface.insert(mUrl, xmlStreamByteArray, magId, date);
        }
    }
}
