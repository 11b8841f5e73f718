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
    public long insert(int os, String os1) {
        // Viewed is built without an explicit id argument, so key handling rests on the Viewed
        // constructor.
        mViewed = new Viewed(os, os1);
        return mViewedDao.insert(mViewed);
    }

    @Override
    public List<Viewed> select() {
        return mViewedDao.queryBuilder().list();
    }

    @Override
    public int update(String s, ContentValues contentValues, String s1, String[] strings) {
        return 0;
    }

    @Override
    public int delete(String s, String s1, String[] strings) {
        mViewedDao.deleteAll();
        return 0;
    }

}
