/*
 * Holds the 19 entity DAOs that share one SQLite database for a session, and wires each DAO to its
 * own configuration. The constructor does four things for each DAO class. It clones that class's
 * configuration from the given map, starts an identity scope of the requested type on the copy,
 * builds the DAO around that copy and this session, and registers the DAO under its entity class.
 * The configuration copies are kept in fields so that clear() can empty every identity scope at
 * once. All DAOs are created in the constructor and never replaced, so each getter returns the
 * same instance for the whole life of the session.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration. Each copy owns the identity scope that
     * clear() empties, so these must be the same objects that were handed to the matching DAO
     * constructors.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig appIDDaoConfig;
    private final DaoConfig articleOverviewDaoConfig;
    private final DaoConfig articlesDaoConfig;
    private final DaoConfig magazineDaoConfig;
    private final DaoConfig magazineCoverAttributesDaoConfig;
    private final DaoConfig purchaseDaoConfig;
    private final DaoConfig subscriptionDaoConfig;
    private final DaoConfig downloadDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig categoryXMLDaoConfig;
    private final DaoConfig magListXMLDaoConfig;
    private final DaoConfig ratingDaoConfig;
    private final DaoConfig importDaoConfig;
    private final DaoConfig viewedDaoConfig;
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig tempDaoConfig;
    private final DaoConfig magazineViewedDaoConfig;
    private final DaoConfig offlineTrackingDaoConfig;

    /**
     * One DAO per entity table, created once in the constructor and returned unchanged by the
     * getters below.
     */
    private final UserDao userDao;
    private final AppIDDao appIDDao;
    private final ArticleOverviewDao articleOverviewDao;
    private final ArticlesDao articlesDao;
    private final MagazineDao magazineDao;
    private final MagazineCoverAttributesDao magazineCoverAttributesDao;
    private final PurchaseDao purchaseDao;
    private final SubscriptionDao subscriptionDao;
    private final DownloadDao downloadDao;
    private final BookmarkDao bookmarkDao;
    private final CategoryXMLDao categoryXMLDao;
    private final MagListXMLDao magListXMLDao;
    private final RatingDao ratingDao;
    private final ImportDao importDao;
    private final ViewedDao viewedDao;
    private final FavoriteDao favoriteDao;
    private final TempDao tempDao;
    private final MagazineViewedDao magazineViewedDao;
    private final OfflineTrackingDao offlineTrackingDao;

    /**
     * The map must hold an entry for every DAO class read below; a missing entry makes get return
     * null, the clone call throws NullPointerException, and construction fails. The identity scope
     * type chosen here applies to every DAO of this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // AbstractDaoSession keeps this database handle for its session-wide helpers, such as
        // running work inside a transaction.
        super(db);

        // Cloning leaves the map's configuration untouched, so several sessions built from the
        // same map each get their own identity scope instead of sharing cached entities.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // This must run before the DAO below is constructed, because AbstractDao takes its
        // identity scope from the configuration when it is created.
        userDaoConfig.initIdentityScope(type);

        appIDDaoConfig = daoConfigMap.get(AppIDDao.class).clone();
        appIDDaoConfig.initIdentityScope(type);

        articleOverviewDaoConfig = daoConfigMap.get(ArticleOverviewDao.class).clone();
        articleOverviewDaoConfig.initIdentityScope(type);

        articlesDaoConfig = daoConfigMap.get(ArticlesDao.class).clone();
        articlesDaoConfig.initIdentityScope(type);

        magazineDaoConfig = daoConfigMap.get(MagazineDao.class).clone();
        magazineDaoConfig.initIdentityScope(type);

        magazineCoverAttributesDaoConfig = daoConfigMap.get(MagazineCoverAttributesDao.class).clone();
        magazineCoverAttributesDaoConfig.initIdentityScope(type);

        purchaseDaoConfig = daoConfigMap.get(PurchaseDao.class).clone();
        purchaseDaoConfig.initIdentityScope(type);

        subscriptionDaoConfig = daoConfigMap.get(SubscriptionDao.class).clone();
        subscriptionDaoConfig.initIdentityScope(type);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        categoryXMLDaoConfig = daoConfigMap.get(CategoryXMLDao.class).clone();
        categoryXMLDaoConfig.initIdentityScope(type);

        magListXMLDaoConfig = daoConfigMap.get(MagListXMLDao.class).clone();
        magListXMLDaoConfig.initIdentityScope(type);

        ratingDaoConfig = daoConfigMap.get(RatingDao.class).clone();
        ratingDaoConfig.initIdentityScope(type);

        importDaoConfig = daoConfigMap.get(ImportDao.class).clone();
        importDaoConfig.initIdentityScope(type);

        viewedDaoConfig = daoConfigMap.get(ViewedDao.class).clone();
        viewedDaoConfig.initIdentityScope(type);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        tempDaoConfig = daoConfigMap.get(TempDao.class).clone();
        tempDaoConfig.initIdentityScope(type);

        magazineViewedDaoConfig = daoConfigMap.get(MagazineViewedDao.class).clone();
        magazineViewedDaoConfig.initIdentityScope(type);

        offlineTrackingDaoConfig = daoConfigMap.get(OfflineTrackingDao.class).clone();
        offlineTrackingDaoConfig.initIdentityScope(type);

        // AbstractDao keeps the session it is given, so each DAO stays bound to this session and
        // to the identity scope set up above.
        userDao = new UserDao(userDaoConfig, this);
        appIDDao = new AppIDDao(appIDDaoConfig, this);
        articleOverviewDao = new ArticleOverviewDao(articleOverviewDaoConfig, this);
        articlesDao = new ArticlesDao(articlesDaoConfig, this);
        magazineDao = new MagazineDao(magazineDaoConfig, this);
        magazineCoverAttributesDao = new MagazineCoverAttributesDao(magazineCoverAttributesDaoConfig, this);
        purchaseDao = new PurchaseDao(purchaseDaoConfig, this);
        subscriptionDao = new SubscriptionDao(subscriptionDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        categoryXMLDao = new CategoryXMLDao(categoryXMLDaoConfig, this);
        magListXMLDao = new MagListXMLDao(magListXMLDaoConfig, this);
        ratingDao = new RatingDao(ratingDaoConfig, this);
        importDao = new ImportDao(importDaoConfig, this);
        viewedDao = new ViewedDao(viewedDaoConfig, this);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        tempDao = new TempDao(tempDaoConfig, this);
        magazineViewedDao = new MagazineViewedDao(magazineViewedDaoConfig, this);
        offlineTrackingDao = new OfflineTrackingDao(offlineTrackingDaoConfig, this);

        // Registration maps each entity class to its DAO. This lets the generic AbstractDaoSession
        // methods, such as insert, update, delete and load, find the right DAO from the entity or
        // class passed in. An entity class that is not registered here cannot be used through
        // those methods.
        registerDao(User.class, userDao);
        registerDao(AppID.class, appIDDao);
        registerDao(ArticleOverview.class, articleOverviewDao);
        registerDao(Articles.class, articlesDao);
        registerDao(Magazine.class, magazineDao);
        registerDao(MagazineCoverAttributes.class, magazineCoverAttributesDao);
        registerDao(Purchase.class, purchaseDao);
        registerDao(Subscription.class, subscriptionDao);
        registerDao(Download.class, downloadDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(CategoryXML.class, categoryXMLDao);
        registerDao(MagListXML.class, magListXMLDao);
        registerDao(Rating.class, ratingDao);
        registerDao(Import.class, importDao);
        registerDao(Viewed.class, viewedDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(Temp.class, tempDao);
        registerDao(MagazineViewed.class, magazineViewedDao);
        // Adding an entity takes matching steps in every section of this class: a config field and
        // DAO field, a clone and identity-scope step, a DAO construction, a registration, a
        // clear() line and a getter.
        registerDao(OfflineTracking.class, offlineTrackingDao);
    }
    
    /**
     * Empties the cached entities held by every identity scope, so later reads build fresh objects
     * from the database. Entity objects already handed out are left as they are, and the database
     * itself is not changed.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        appIDDaoConfig.getIdentityScope().clear();
        articleOverviewDaoConfig.getIdentityScope().clear();
        articlesDaoConfig.getIdentityScope().clear();
        magazineDaoConfig.getIdentityScope().clear();
        magazineCoverAttributesDaoConfig.getIdentityScope().clear();
        purchaseDaoConfig.getIdentityScope().clear();
        subscriptionDaoConfig.getIdentityScope().clear();
        downloadDaoConfig.getIdentityScope().clear();
        bookmarkDaoConfig.getIdentityScope().clear();
        categoryXMLDaoConfig.getIdentityScope().clear();
        magListXMLDaoConfig.getIdentityScope().clear();
        ratingDaoConfig.getIdentityScope().clear();
        importDaoConfig.getIdentityScope().clear();
        viewedDaoConfig.getIdentityScope().clear();
        favoriteDaoConfig.getIdentityScope().clear();
        tempDaoConfig.getIdentityScope().clear();
        magazineViewedDaoConfig.getIdentityScope().clear();
        offlineTrackingDaoConfig.getIdentityScope().clear();
    }

    /**
     * Plain accessors. Each returns the DAO built in the constructor, so a caller holding the
     * session can fetch a DAO repeatedly without creating new ones.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public AppIDDao getAppIDDao() {
        return appIDDao;
    }

    public ArticleOverviewDao getArticleOverviewDao() {
        return articleOverviewDao;
    }

    public ArticlesDao getArticlesDao() {
        return articlesDao;
    }

    public MagazineDao getMagazineDao() {
        return magazineDao;
    }

    public MagazineCoverAttributesDao getMagazineCoverAttributesDao() {
        return magazineCoverAttributesDao;
    }

    public PurchaseDao getPurchaseDao() {
        return purchaseDao;
    }

    public SubscriptionDao getSubscriptionDao() {
        return subscriptionDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public CategoryXMLDao getCategoryXMLDao() {
        return categoryXMLDao;
    }

    public MagListXMLDao getMagListXMLDao() {
        return magListXMLDao;
    }

    public RatingDao getRatingDao() {
        return ratingDao;
    }

    public ImportDao getImportDao() {
        return importDao;
    }

    public ViewedDao getViewedDao() {
        return viewedDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public TempDao getTempDao() {
        return tempDao;
    }

    public MagazineViewedDao getMagazineViewedDao() {
        return magazineViewedDao;
    }

    public OfflineTrackingDao getOfflineTrackingDao() {
        return offlineTrackingDao;
    }

}
