package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;

import database.MagListXML;
import database.MagListXMLDao;

import java.util.Date;
import java.util.List;

/**
 * Class: MagListXMLGreenDAO - implementation of MagListXMLInterface
 */
public class MagListXMLGreenDAO implements MagListXMLInterface {

    /**
     * This is the greenDAO handle for the MagListXML table, set once in the constructor.
     */
    private final MagListXMLDao mMagListXMLDao;
    /**
     * This field holds only the last inserted MagListXML object.
     */
    private MagListXML mMagListXML;

    public MagListXMLGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mMagListXMLDao = databaseHelperInterface.getConnectionGreenDao(context).getMagListXMLDao();
    }

    /**
     * Function: insert
     *
     * @param url of the MagListXML to be inserted
     * @param xml the actual xml
     * @return the row ID of the inserted entry
     */
    @Override
    public long insert(String url, byte[] xml, long timestamp, Date lastModified) {
        // No earlier row for this URL is removed first; callers that want a single row per URL
        // must call delete first.
        mMagListXML = new MagListXML(url, xml, timestamp, lastModified);
        return mMagListXMLDao.insert(mMagListXML);
    }

    /**
     * Function: select from database table
     *
     * @param url the url of the MagListXML to be selected
     * @return the list of MagListXML Objects
     */
    @Override
    public List<MagListXML> select(String url) {
        // Returns an empty list when nothing matches this URL.
        return mMagListXMLDao.queryBuilder().where
                (MagListXMLDao.Properties.UrlString.eq(url)).list();
    }

    @Override
    public int delete(String url) {
        // Removes every row with this URL; cached entities are not detached.
        mMagListXMLDao.queryBuilder().where(
                MagListXMLDao.Properties.UrlString.eq(url)).
                buildDelete().executeDeleteWithoutDetachingEntities();
        return 0;
    }

    //not used for greenDao
    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and ignores its arguments.
        return 0;
    }
}
