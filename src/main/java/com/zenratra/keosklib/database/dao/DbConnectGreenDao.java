/*
 * Wraps one greenDAO session and hands out the DAO for each table through getters that forward to
 * the session. DatabaseManager creates a single instance on the first connection request and
 * returns it to every later caller, so every DAO taken from here belongs to that one session.
 */
package com.zenratra.keosklib.database.dao;

import database.AppIDDao;
import database.ArticleOverviewDao;
import database.ArticlesDao;
import database.BookmarkDao;
import database.CategoryXMLDao;
import database.DaoSession;
import database.DownloadDao;
import database.FavoriteDao;
import database.ImportDao;
import database.MagListXMLDao;
import database.MagazineCoverAttributesDao;
import database.MagazineDao;
import database.MagazineViewedDao;
import database.OfflineTrackingDao;
import database.PurchaseDao;
import database.RatingDao;
import database.SubscriptionDao;
import database.TempDao;
import database.UserDao;
import database.ViewedDao;

/**
 * The one connection to the app's database: the greenDAO session that every GreenDAO class takes
 * its table DAO from.
 */
public class DbConnectGreenDao {

    /**
     * Set once in the constructor; every getter reads its DAO from this session.
     */
    private final DaoSession mDaoSession;

    /**
     * Takes a ready session, which DatabaseManager builds from a writable database opened on the
     * application context.
     */
    public DbConnectGreenDao(DaoSession daoSession) {
        mDaoSession = daoSession;
    }


    /**
     * Each getter returns what the session gives for its table and builds nothing itself, so
     * callers need no connection handling of their own.
     */
    public UserDao getUserDao() {
        return mDaoSession.getUserDao();
    }

    public AppIDDao getAppIDDao() {
        return mDaoSession.getAppIDDao();
    }

    public ArticleOverviewDao getArticleOverviewDao() {
        return mDaoSession.getArticleOverviewDao();
    }

    public ArticlesDao getArticlesDao() {
        return mDaoSession.getArticlesDao();
    }

    public MagazineDao getMagazineDao() {
        return mDaoSession.getMagazineDao();
    }

    public MagazineCoverAttributesDao getMagazineCoverAttributesDao() {
        return mDaoSession.getMagazineCoverAttributesDao();
    }

    public PurchaseDao getPurchaseDao() {
        return mDaoSession.getPurchaseDao();
    }

    public SubscriptionDao getSubscriptionDao() {
        return mDaoSession.getSubscriptionDao();
    }

    public DownloadDao getDownloadDao() {
        return mDaoSession.getDownloadDao();
    }

    public BookmarkDao getBookmarkDao() {
        return mDaoSession.getBookmarkDao();
    }

    public CategoryXMLDao getCategoryXMLDao() {
        return mDaoSession.getCategoryXMLDao();
    }

    public MagListXMLDao getMagListXMLDao() {
        return mDaoSession.getMagListXMLDao();
    }

    public RatingDao getRatingDao() {
        return mDaoSession.getRatingDao();
    }

    public ImportDao getImportDao() {
        return mDaoSession.getImportDao();
    }

    public ViewedDao getViewedDao() {
        return mDaoSession.getViewedDao();
    }

    public FavoriteDao getFavoriteDao() {
        return mDaoSession.getFavoriteDao();
    }

    public TempDao getTempDao() {
        return mDaoSession.getTempDao();
    }

    public MagazineViewedDao getMagazineViewedDao() {
        return mDaoSession.getMagazineViewedDao();
    }

    public OfflineTrackingDao getOfflineTrackingDao() {
        return mDaoSession.getOfflineTrackingDao();
    }

}
