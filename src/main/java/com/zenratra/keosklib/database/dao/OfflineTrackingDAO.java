/*
 * Queues tracking events (user, magazine, event name, date and a properties string) in a local
 * table and hands them back all together, using the greenDAO DAO taken from the helper's
 * connection at construction. Rows are read with select and cleared with deleteAll, and no method
 * here filters by any column.
 */
package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.OfflineTrackingInterface;

import database.OfflineTracking;
import database.OfflineTrackingDao;

import java.util.Date;
import java.util.List;

public class OfflineTrackingDAO implements OfflineTrackingInterface {
    private final OfflineTrackingDao mOfflineTrackingDao;
    private OfflineTracking mOfflineTracking;

    public OfflineTrackingDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mOfflineTrackingDao = dbConnection.getOfflineTrackingDao();
    }

    @Override
    public long insert(String userId, String magId, String event, Date date, String properties) {
        // A null id lets the database assign the primary key; insert returns the new row id.
        mOfflineTracking = new OfflineTracking(null, userId, magId, event, date,properties);
        return mOfflineTrackingDao.insert(mOfflineTracking);
    }

    @Override
    public List<OfflineTracking> select() {
        // Returns every queued row, or an empty list when none are stored.
        return mOfflineTrackingDao.queryBuilder().list();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public void deleteAll() {
        mOfflineTrackingDao.deleteAll();
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return 0;
    }

}
