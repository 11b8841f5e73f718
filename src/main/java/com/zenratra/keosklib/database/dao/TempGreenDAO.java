/*
 * Tracks magazine entries with an owner id and a size in a local table, through a greenDAO DAO
 * from the helper's connection. select works as list-all when given a null magazine id, and delete
 * removes every row of one magazine with a single bulk delete.
 */
package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.TempInterface;

import database.Temp;
import database.TempDao;

import java.util.List;

public class TempGreenDAO implements TempInterface {
    private final TempDao mTempDao;
    private Temp mTemp;

    public TempGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mTempDao = dbConnection.getTempDao();
    }

    @Override
    public long insert(String magId, int ownerId, long size) {
        mTemp = new Temp(magId, ownerId,size);
        return mTempDao.insert(mTemp);
    }

    @Override
    public List<Temp> select(String magId) {
        List<Temp> select;
        if (magId != null) {
            select = mTempDao.queryBuilder()
                    .where(TempDao.Properties.MagID.eq(magId))
                    .list();
        } else {
            select = mTempDao.queryBuilder()
                    .list();
        }
        return select;
    }

    @Override
    public int update(String key, ContentValues values, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public int delete(String magId) {
        // The delete is built and run in SQL without loading the rows first; 0 comes back whatever
        // the number removed.
        mTempDao.queryBuilder()
                .where(TempDao.Properties.MagID.eq(magId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        return 0;
    }

}
