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
    public long insert(double rating, int counter, String description) {
        // Rating is built without an explicit id argument, so key handling rests on the Rating
        // constructor.
        mRating = new Rating(rating, counter, description);
        return mRatingDao.insert(mRating);
    }

    @Override
    public List<Rating> select() {
        return mRatingDao.queryBuilder().list();
    }

    @Override
    public int update(String s, ContentValues contentValues, String s1, String[] strings) {
        return 0;
    }

    @Override
    public int delete(String s, String s1, String[] strings) {
        mRatingDao.deleteAll();
        return 0;
    }

}
