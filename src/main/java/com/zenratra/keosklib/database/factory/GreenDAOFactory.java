/*
 * Implements the DAO factory by handing one stored database helper to a new greenDAO-backed object
 * for each data area. DAOFactory.getDAOFactory builds this class around the helper the caller
 * supplies. Every getter here then constructs a fresh DAO from that helper and the caller's
 * Context. Nothing is cached, so two calls for the same area return two separate objects that
 * share only the helper; any state shared between them lives in whatever the helper holds.
 */
package com.zenratra.keosklib.database.factory;

import android.content.Context;

import com.zenratra.keosklib.database.dao.AppIDGreenDAO;
import com.zenratra.keosklib.database.dao.ArticleOverviewGreenDAO;
import com.zenratra.keosklib.database.dao.ArticlesGreenDAO;
import com.zenratra.keosklib.database.dao.BookmarkGreenDAO;
import com.zenratra.keosklib.database.dao.CategoryXMLGreenDAO;
import com.zenratra.keosklib.database.dao.DownloadGreenDAO;
import com.zenratra.keosklib.database.dao.FavoritesGreenDAO;
import com.zenratra.keosklib.database.dao.ImportGreenDAO;
import com.zenratra.keosklib.database.dao.MagListXMLGreenDAO;
import com.zenratra.keosklib.database.dao.MagazineCoverAttributesGreenDAO;
import com.zenratra.keosklib.database.dao.MagazineGreenDAO;
import com.zenratra.keosklib.database.dao.MagazineViewedGreenDAO;
import com.zenratra.keosklib.database.dao.OfflineTrackingDAO;
import com.zenratra.keosklib.database.dao.PurchaseGreenDAO;
import com.zenratra.keosklib.database.dao.RatingGreenDAO;
import com.zenratra.keosklib.database.dao.SubscriptionGreenDAO;
import com.zenratra.keosklib.database.dao.TempGreenDAO;
import com.zenratra.keosklib.database.dao.UsersGreenDAO;
import com.zenratra.keosklib.database.dao.ViewedGreenDAO;
import com.zenratra.keosklib.database.interfaces.AppIDInterface;
import com.zenratra.keosklib.database.interfaces.ArticleOverviewInterface;
import com.zenratra.keosklib.database.interfaces.ArticlesInterface;
import com.zenratra.keosklib.database.interfaces.BookmarkInterface;
import com.zenratra.keosklib.database.interfaces.CategoryXMLInterface;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.database.interfaces.FavoritesInterface;
import com.zenratra.keosklib.database.interfaces.ImportInterface;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.database.interfaces.MagazineViewedInterface;
import com.zenratra.keosklib.database.interfaces.OfflineTrackingInterface;
import com.zenratra.keosklib.database.interfaces.PurchaseInterface;
import com.zenratra.keosklib.database.interfaces.RatingInterface;
import com.zenratra.keosklib.database.interfaces.SubscriptionInterface;
import com.zenratra.keosklib.database.interfaces.TempInterface;
import com.zenratra.keosklib.database.interfaces.UsersInterface;
import com.zenratra.keosklib.database.interfaces.ViewedInterface;

/** Concrete DAO factory for GreenDAO */
public class GreenDAOFactory extends DAOFactory {

    /**
     * Set once in the constructor and passed unchanged to every DAO this factory creates; it is
     * not checked for null here, so a null helper reaches each DAO constructor as is.
     */
    private final DatabaseHelperInterface mDatabaseHelper;

    /**
     * Public, so a factory can also be built directly without going through
     * DAOFactory.getDAOFactory; both routes give an object that behaves the same way.
     */
    public GreenDAOFactory(DatabaseHelperInterface helper) {
        mDatabaseHelper = helper;
    }

    /**
     * Each call allocates a new UsersGreenDAO; a caller that wants one instance for repeated use
     * must keep the returned object itself.
     */
    @Override
    public UsersInterface getUsersDAO(Context context) {
        return new UsersGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public AppIDInterface getAppIDDAO(Context context) {
        return new AppIDGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public ArticleOverviewInterface getArticleOverviewDAO(Context context) {
        return new ArticleOverviewGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public ArticlesInterface getArticlesDAO(Context context) {
        return new ArticlesGreenDAO(mDatabaseHelper, context);
    }

    /**
     * Returns the implementation behind MagazineCoverAttributesInterface, whose insert and update
     * take the long attribute lists declared there.
     */
    @Override
    public MagazineCoverAttributesInterface getMagazineCoverAttributesDAO(Context context) {
        return new MagazineCoverAttributesGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public MagazineViewedInterface getMagazineViewedDAO(Context context) {
        return new MagazineViewedGreenDAO(mDatabaseHelper, context);
    }

    /**
     * Follows the same pattern as the other getters, but the concrete class is OfflineTrackingDAO
     * rather than a class with the GreenDAO suffix.
     */
    @Override
    public OfflineTrackingInterface getOfflineTrackingDAO(Context context) {
        return new OfflineTrackingDAO(mDatabaseHelper, context);
    }

    @Override
    public PurchaseInterface getPurchaseDAO(Context context) {
        return new PurchaseGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public SubscriptionInterface getSubscriptionDAO(Context context) {
        return new SubscriptionGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public DownloadInterface getDownloadDAO(Context context) {
        return new DownloadGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public BookmarkInterface getBookmarkDAO(Context context) {
        return new BookmarkGreenDAO(mDatabaseHelper, context);
    }

    
    /**
     * The context given on each call is passed straight to the DAO, so DAOs made from one factory
     * may hold different contexts.
     */
    @Override
    public CategoryXMLInterface getCategoryXMLDAO(Context context) {
        return new CategoryXMLGreenDAO(mDatabaseHelper, context);
    }  
    
    @Override
    public MagListXMLInterface getMagListXMLDAO(Context context) {
        return new MagListXMLGreenDAO(mDatabaseHelper, context);
    }
    
    
    @Override
    public RatingInterface getRatingDAO(Context context) {
        return new RatingGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public ViewedInterface getViewedDAO(Context context) {
        return new ViewedGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public ImportInterface getImportDAO(Context context) {
        return new ImportGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public FavoritesInterface getFavoritesDAO(Context context) {
        return new FavoritesGreenDAO(mDatabaseHelper, context);
    }

    @Override
    public MagazineInterface getMagazineDAO(Context context) {
        return new MagazineGreenDAO(mDatabaseHelper, context);
    }

    /**
     * Like every getter here, the result is typed as the interface, so callers depend only on
     * TempInterface and not on TempGreenDAO.
     */
    @Override
    public TempInterface getTempDAO(Context context) {
        return new TempGreenDAO(mDatabaseHelper, context);
    }
}
