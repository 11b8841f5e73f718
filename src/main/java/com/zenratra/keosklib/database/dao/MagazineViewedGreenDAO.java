/*
 * Stores and reads records of which magazine a user viewed and on what date, through a greenDAO
 * entity DAO fetched once from the connection that the helper gives for the calling context.
 * insert builds an entity with a null id, so the database assigns the key, and select filters by
 * magazine id. update reuses select, so it relies on at least one row existing for that id.
 */
package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagazineViewedInterface;

import database.MagazineViewed;
import database.MagazineViewedDao;

import java.util.Date;
import java.util.List;

public class MagazineViewedGreenDAO implements MagazineViewedInterface {
    private final MagazineViewedDao mMagazineViewedDao;
    /**
     * Holds the entity built by the latest insert; each call replaces it.
     */
    private MagazineViewed mMagazineViewed;

    public MagazineViewedGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mMagazineViewedDao = dbConnection.getMagazineViewedDao();
    }

    @Override
    public long insert(String magId, Date magDate, long userId) {
        mMagazineViewed = new MagazineViewed(null, magId, magDate, userId);
        return mMagazineViewedDao.insert(mMagazineViewed);
    }

    @Override
    public List<MagazineViewed> select(String magId) {
        return mMagazineViewedDao.queryBuilder()
                .where(MagazineViewedDao.Properties.MagID.eq(magId))
                .list();
    }

    @Override
    public int update(String magId) {

        // select(magId).get(0) throws when no row matches the id; with several matches only the
        // first in query order is loaded and written back.
        MagazineViewed tmpViewedMagazine = mMagazineViewedDao.load(select(magId).get(0).getId());
        mMagazineViewedDao.update(tmpViewedMagazine);
        return 0;
    }

    @Override
    public List<MagazineViewed> selectAll() {
        return mMagazineViewedDao.queryBuilder().list();
    }

    @Override
    public void deleteAll() {
        mMagazineViewedDao.deleteAll();
    }

    @Override
    public int delete(String s, String s1, String[] strings) {
        return 0;
    }
}
