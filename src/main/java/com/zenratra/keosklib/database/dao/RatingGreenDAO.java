/*
 * Stores magazine ratings per user in a local table through a greenDAO DAO taken from the helper's
 * connection; rows can be added, read all at once or cleared together.
 */
package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.RatingInterface;

import database.Rating;
import database.RatingDao;

import java.util.List;

public class RatingGreenDAO implements RatingInterface {
    private final RatingDao mRatingDao;
    private Rating mRating;

    public RatingGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mRatingDao = dbConnection.getRatingDao();
    }

    @Override
    public long insert(double rating, int userId, String magId) {
        mRating = new Rating(rating, userId, magId);
        return mRatingDao.insert(mRating);
    }

    @Override
    public List<Rating> select() {
        return mRatingDao.queryBuilder().list();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // The table, whereClause and whereArgs arguments are ignored: every rating row is removed,
        // and 0 is returned whatever the number deleted.
        mRatingDao.deleteAll();
        return 0;
    }

}
