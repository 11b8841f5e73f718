package com.zenratra.keosklib.database.factory;

import android.content.Context;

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

/**
 * Abstract factory for all data access objects. Callers obtain DAOs only through this type, so
 * swapping the storage backend means changing getDAOFactory alone. Every getter takes a Context
 * and returns a DAO bound to the helper passed in at creation.
 */
public abstract class DAOFactory {

    /**
     * Get a DAOFactory instance from the given helper.
     * 
     * @param helper
     *            A database helper instance to use with greenDAO.
     * @return A DAOFactory instance with the given helper.
     */
    public static final DAOFactory getDAOFactory(DatabaseHelperInterface helper) {
        // Always builds a new GreenDAOFactory; nothing is cached, so two calls with the same
        // helper yield two factories sharing that helper. A null helper is not rejected here and
        // is passed on to every DAO this factory creates.
        return new GreenDAOFactory(helper);
    }

    /**
     * Return an implementation instance of the Users DAO (Data Access Object).
     */
    public abstract UsersInterface getUsersDAO(Context context);

    /**
     * Return an implementation instance of the AppID DAO (Data Access Object).
     */
    public abstract AppIDInterface getAppIDDAO(Context context);

    /**
     * Return an implementation instance of the ArticleOverview DAO (Data Access
     * Object).
     */
    public abstract ArticleOverviewInterface getArticleOverviewDAO(
            Context context);

    /**
     * Return an implementation instance of the Articles DAO (Data Access
     * Object).
     */
    public abstract ArticlesInterface getArticlesDAO(Context context);

    /**
     * Return an implementation instance of the MagazineCoverAttributes DAO (Data Access
     * Object).
     */
    public abstract MagazineCoverAttributesInterface getMagazineCoverAttributesDAO(
            Context context);

    /**
     * Return an implementation instance of the MagazineViewed DAO (Data Access
     * Object).
     */
    public abstract MagazineViewedInterface getMagazineViewedDAO(Context context);

    /**
     * Return an implementation instance of the OfflineTracking DAO (Data Access
     * Object).
     */
    public abstract OfflineTrackingInterface getOfflineTrackingDAO(
            Context context);

    /**
     * Return an implementation instance of the Purchase DAO (Data Access
     * Object).
     */
    public abstract PurchaseInterface getPurchaseDAO(Context context);

    /**
     * Return an implementation instance of the Subscription DAO (Data Access
     * Object).
     */
    public abstract SubscriptionInterface getSubscriptionDAO(Context context);

    /**
     * Return an implementation instance of the Download DAO (Data Access
     * Object).
     */
    public abstract DownloadInterface getDownloadDAO(Context context);

    /**
     * Return an implementation instance of the Bookmark DAO (Data Access
     * Object).
     */
    public abstract BookmarkInterface getBookmarkDAO(Context context);

    
    /**
     * Return an implementation instance of the category XML DAO (Data Access
     * Object).
     */
    public abstract CategoryXMLInterface getCategoryXMLDAO(Context context);

    
    /**
     * Return an implementation instance of the magazine list XML DAO (Data Access
     * Object).
     */
    public abstract MagListXMLInterface getMagListXMLDAO(Context context);

    
    
    /**
     * Return an implementation instance of the Rating DAO (Data Access Object).
     */
    public abstract RatingInterface getRatingDAO(Context context);

    /**
     * Return an implementation instance of the Viewed DAO (Data Access Object).
     */
    public abstract ViewedInterface getViewedDAO(Context context);

    /**
     * Return an implementation instance of the Import DAO (Data Access Object).
     */
    public abstract ImportInterface getImportDAO(Context context);

    /**
     * Return an implementation instance of the Favorites DAO (Data Access
     * Object).
     */
    public abstract FavoritesInterface getFavoritesDAO(Context context);

    /**
     * Return an implementation instance of the Magazine DAO (Data Access
     * Object).
     */
    public abstract MagazineInterface getMagazineDAO(Context context);

    /**
     * Return an implementation instance of the Temp DAO (Data Access Object).
     */
    public abstract TempInterface getTempDAO(Context context);
}
