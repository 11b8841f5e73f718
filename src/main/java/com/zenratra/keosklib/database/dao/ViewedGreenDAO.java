/*
 * Records which magazine a user viewed, in a local table behind a greenDAO DAO from the helper's
 * connection; rows can be added, listed all at once or cleared together.
 */
package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.ViewedInterface;

import database.Viewed;
import database.ViewedDao;

import java.util.List;

public class ViewedGreenDAO implements ViewedInterface {
    private final ViewedDao mViewedDao;
    private Viewed mViewed;

    public ViewedGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mViewedDao = dbConnection.getViewedDao();
    }

    @Override
    public long insert(int userId, String magId) {
        mViewed = new Viewed(userId, magId);
        // Returns the row id that greenDAO reports for the new row.
        return mViewedDao.insert(mViewed);
    }

    @Override
    public List<Viewed> select() {
        return mViewedDao.queryBuilder().list();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // The table and where arguments are ignored; every viewed row is deleted, and 0 is
        // returned.
        mViewedDao.deleteAll();
        return 0;
    }

}
