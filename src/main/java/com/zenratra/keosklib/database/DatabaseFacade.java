/*
 * Wraps the per-table DAOs from DatabaseManager's singleton factory in static calls that report
 * their outcome through a caller-supplied DatabaseResponse instead of throwing. Most methods fetch
 * one DAO, run a query inside a try that catches SQLiteException, and set SUCCESS or FAILED with
 * the exception's localized message; a null response is accepted and simply not filled in. The
 * active user id lives in SharedPreferences, and the download, purchase and active-user queries
 * read it from there, getting -1 until initUser or insertUser has set it. The shelf methods turn a
 * list query into CoverItems through per-magazine cover-attribute lookups. Purchases, article
 * overviews and articles hang off a magazine row, which some methods create on demand.
 */
package com.zenratra.keosklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.database.interfaces.AppIDInterface;
import com.zenratra.keosklib.database.interfaces.ArticleOverviewInterface;
import com.zenratra.keosklib.database.interfaces.ArticlesInterface;
import com.zenratra.keosklib.database.interfaces.BookmarkInterface;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.database.interfaces.FavoritesInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.database.interfaces.MagazineViewedInterface;
import com.zenratra.keosklib.database.interfaces.PurchaseInterface;
import com.zenratra.keosklib.database.interfaces.SubscriptionInterface;
import com.zenratra.keosklib.database.interfaces.UsersInterface;
import com.zenratra.keosklib.serverapi.payment.GetPurchasesApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;

import database.AppID;
import database.ArticleOverview;
import database.Bookmark;
import database.Download;
import database.Favorite;
import database.Magazine;
import database.MagazineCoverAttributes;
import database.MagazineViewed;
import database.Purchase;
import database.Subscription;
import database.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static high-level access to the local database. Results and errors are reported through a
 * {@link DatabaseResponse}.
 */
public class DatabaseFacade {

    /**
     * Outcome written into a DatabaseResponse. A freshly built response has a null status, so a
     * caller comparing against SUCCESS treats an untouched response as not successful.
     */
    public enum Status {
        SUCCESS,
        FAILED
    }

    /**
     * Mutable out-parameter filled in by the facade methods. The message is set only on FAILED
     * paths, and a later SUCCESS write does not clear a message left by an earlier call.
     */
    public static class DatabaseResponse {
        public Status status;
        public String message;

        public DatabaseResponse() {
        }

        public DatabaseResponse(Status status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * Calls status.toString(), so status must be set before this is used.
         */
        public String toString() {
            return "status: " + status.toString() + "; message: " + message;
        }
    }

    /**
     * Preference key that holds the active user's id inside the "MyDataDocument" preferences.
     */
    private static final String ACTIVE_USER_KEY = "active_user_key";

    /**
     * Credentials for the user row that insertDefaultUser creates.
     */
    private static final String DEFAULT_USER_EMAIL = "user@sample.example";
    private static final String DEFAULT_USER_PASSWORD = "<default-user-password>";

    /*
     * User
     */

    /**
     * If no user exists create default entry and set as active user.
     */
    public static void initUser(DatabaseResponse response, final Context context, final String appID) {
        UsersInterface dao = DatabaseManager.getInstance().getDAOFactory().getUsersDAO(context);
        // Any existing row counts, even one that is not the active user, and in that case the
        // stored active id is left unchanged. A null result and an empty list both lead to an
        // insert.
        List<User> users = dao.selectAll();

        if (users != null && !users.isEmpty()) {
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } else {
            // A null push token and true are passed, so the new default row becomes the active
            // user.
            insertDefaultUser(response, context, appID, null, true);
        }
    }

    /**
     * Insert default user with default email and optionally set as active user.
     */
    public static void insertDefaultUser(DatabaseResponse response, final Context context, final String appID, final String pushNotificationToken, final boolean setAsActiveUser) {
        // Passing userID 0 makes insertUser read the new row back by appID to learn its id.
        insertUser(response, context, 0L, DEFAULT_USER_EMAIL, DEFAULT_USER_PASSWORD, appID, pushNotificationToken, setAsActiveUser);
    }

    /**
     * Returns the DAO's insert result, or -1 when an SQLiteException is caught. The id stored as
     * active is the given userID, or for 0 the id read back after the insert.
     */
    public static long insertUser(final DatabaseResponse response, final Context context, final long userID, final String email,
                                  final String password, final String appID, final String pushID, boolean setAsActiveUser) {

        long id = -1;

        UsersInterface dao = DatabaseManager.getInstance().getDAOFactory().getUsersDAO(context);
        try {
            id = dao.insert(userID, email, password, appID, pushID);
            long actualId = userID;
            // Zero is treated as "no id given", so the row is reselected by appID alone (every
            // other filter null) to get the id the database assigned.
            if (userID == 0)
                actualId = dao.select(0L, null, appID, null).getId();
            // Preferences are written only after the insert and the lookup both succeed, so a
            // failed insert keeps the previous active user.
            if (setAsActiveUser)
                setActiveUserID(context, actualId);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return id;
    }

    /**
     * All four filters go to the DAO as given. SUCCESS together with a null user means no row
     * matched, not that an error occurred.
     */
    public static User selectUser(DatabaseResponse response, final Context context, final long userID, final String email, final String password, final String appID) {

        User user = null;

        UsersInterface dao = DatabaseManager.getInstance().getDAOFactory().getUsersDAO(context);
        try {
            user = dao.select(userID, email, password, appID);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return user;
    }

    public static void updateUser(DatabaseResponse response, final Context context, final long userID, final String email,
                                  final String password, final String appID, final String pushID, final String settings) {

        UsersInterface dao = DatabaseManager.getInstance().getDAOFactory().getUsersDAO(context);
        try {
            // The existence check uses only id and email. When nothing matches, no update is made
            // and status is still set to SUCCESS.
            User user = dao.select(userID, email, null, null);
            if (user != null)
                dao.update(userID, email, password, appID, pushID, settings);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }
    }

    public static void deleteUser(final DatabaseResponse response, final Context context, final long userID, final String email) {
        if (response != null) {
            response.status = DatabaseFacade.Status.FAILED;
            response.message = "Not implemented!";
        }
    }

    /*
     * Active user.
     */
    public static void setActiveUserID(Context context, long userID) {
        // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so a getActiveUserID call
        // straight afterwards sees the new id.
        context.getSharedPreferences("MyDataDocument", 0).edit().putLong(ACTIVE_USER_KEY, userID).commit();
    }

    public static long getActiveUserID(Context context) {
        // -1 means no active user has been stored yet. The methods here pass it on to DAO queries
        // unchanged.
        return context.getSharedPreferences("MyDataDocument", 0).getLong(ACTIVE_USER_KEY, -1L);
    }

    public static User getActiveUser(DatabaseResponse response, Context context) {
        // Only the id filter is set, so the lookup is by the active id alone.
        return selectUser(response, context, getActiveUserID(context), null, null, null);
    }

    /*
     * Download
     */

    public static void insertDownload(final DatabaseResponse response) {
        if (response != null) {
            response.status = Status.FAILED;
            response.message = "Not implemented!";
        }
    }

    public static void selectDownload(final DatabaseResponse response) {
        if (response != null) {
            response.status = Status.FAILED;
            response.message = "Not implemented!";
        }
    }

    public static void updateDownload(final DatabaseResponse response) {
        if (response != null) {
            response.status = Status.FAILED;
            response.message = "Not implemented!";
        }
    }

    public static void deleteDownload(final DatabaseResponse response) {
        if (response != null) {
            response.status = Status.FAILED;
            response.message = "Not implemented!";
        }
    }

    static public List<Download> getDownloads(final DatabaseResponse response, final Context context) {

        List<Download> downloads = null;

        DownloadInterface dao = DatabaseManager.getInstance().getDAOFactory().getDownloadDAO(context);
        try {
            // Scoped to the active user. The method returns null when the query throws.
            downloads = dao.selectAllForThisUserId(getActiveUserID(context));
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return downloads;
    }

    /*
     * Bookmark
     */
    static public void insertBookmark(DatabaseResponse response, Context context, Bookmark bookmark) {
        BookmarkInterface dao = DatabaseManager.getInstance().getDAOFactory().getBookmarkDAO(context);
        try {
            // The bookmark must be non-null. Only these six fields are handed to the DAO.
            dao.insert(bookmark.getMagID(), bookmark.getName(), bookmark.getCreation(), bookmark.getPage(),
                    bookmark.getType(), bookmark.getArticleId());
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }
    }

    static public List<Bookmark> getBookmarks(DatabaseResponse response, Context context, String id) {

        List<Bookmark> bookmarkList = null;

        BookmarkInterface dao = DatabaseManager.getInstance().getDAOFactory().getBookmarkDAO(context);
        try {
            // The id is passed to selectAll unchanged. On failure the caller gets null.
            bookmarkList = dao.selectAll(id);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return bookmarkList;
    }

    static public List<Bookmark> hasBookmarks(DatabaseResponse response, Context context) {

        // Starts as an empty list and is replaced by whatever the DAO returns, so on failure the
        // caller gets an empty list instead of null, unlike getBookmarks.
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>();

        BookmarkInterface dao = DatabaseManager.getInstance().getDAOFactory().getBookmarkDAO(context);
        try {
            bookmarkList = dao.hasBookmarks();
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return bookmarkList;
    }

    static public List<Bookmark> getDistinctBookmarks(DatabaseResponse response, Context context) {

        // Same empty-list fallback as hasBookmarks when the query throws.
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>();

        BookmarkInterface dao = DatabaseManager.getInstance().getDAOFactory().getBookmarkDAO(context);
        try {
            bookmarkList = dao.selectAllDistinct();
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return bookmarkList;
    }

    static public void deleteBookmark(DatabaseResponse response, Context context, Long bookmarkId) {

        BookmarkInterface dao = DatabaseManager.getInstance().getDAOFactory().getBookmarkDAO(context);
        try {
            // The boxed id is passed on as is.
            dao.delete(bookmarkId);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }
    }

    /*
    * Favorites
     */
    static public List<Favorite> getFavorites(final DatabaseResponse response, final Context context) {

        List<Favorite> favorites = null;

        FavoritesInterface dao = DatabaseManager.getInstance().getDAOFactory().getFavoritesDAO(context);
        try {
            // Unlike downloads and purchases, this query takes no active user id.
            favorites = dao.select();
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return favorites;
    }

    /*
    * History
     */
    static public List<MagazineViewed> getHistory(final DatabaseResponse response, final Context context) {

        List<MagazineViewed> magazinesViewed = null;

        MagazineViewedInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineViewedDAO(context);
        try {
            // Returns every history row, or null when the query throws.
            magazinesViewed = dao.selectAll();
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return magazinesViewed;
    }

    static public List<MagazineViewed> getHistoryByIds(final DatabaseResponse response, final Context context, final String[] magIds) {

        List<MagazineViewed> magazinesViewed = null;

        MagazineViewedInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineViewedDAO(context);
        try {
            // Every history row is loaded and filtered in memory instead of querying by id.
            List<MagazineViewed> all = dao.selectAll();
            // contains is a linear scan, so the cost is rows times ids. With magIds {"a","c"} and
            // rows for a, b and c, the result is rows a and c in the DAO's order.
            List<String> ids = Arrays.asList(magIds);
            magazinesViewed = new ArrayList<MagazineViewed>();
            for (MagazineViewed v : all) {
                if (ids.contains(v.getMagID()))
                    magazinesViewed.add(v);
            }
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return magazinesViewed;
    }

    /*
    * Downloaded magazines to be displayed in issue shelf.
     */
    static public CoverItemList getDownloadedCoverItems(final DatabaseResponse response, final Context context) {

        CoverItemList coverItemList = null;

        // A private response is used so the download query's outcome can be checked even when the
        // caller passes null.
        DatabaseResponse tmp = new DatabaseResponse();
        List<Download> downloads = getDownloads(tmp, context);

        if (tmp.status == DatabaseFacade.Status.SUCCESS) {

            MagazineCoverAttributesInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(context);

            List<CoverItem> magazineCoverAttributeList = new ArrayList<CoverItem>();

            // One cover-attribute query runs per download, and the output keeps the download
            // order. The cover lookups sit outside any try, so an SQLiteException from them
            // reaches the caller.
            for (int i = 0; i < downloads.size(); i++) {
                List<MagazineCoverAttributes> list = dao.select(downloads.get(i).getMagID());

                // Downloads with no stored cover attributes are skipped, and only the first row is
                // used when several come back.
                if (list.size() > 0) {
                    MagazineCoverAttributes a = list.get(0);
                    magazineCoverAttributeList.add(new CoverItem(a));
                }
            }

            coverItemList = new CoverItemList(magazineCoverAttributeList);

            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } else if (response != null) {
            response.status = tmp.status;
            response.message = tmp.message;
        }

        return coverItemList;
    }

    /*
    * Favorite magazines to be displayed in issue shelf.
    */
    static public CoverItemList getFavoritesCoverItems(final DatabaseResponse response, final Context context) {

        CoverItemList coverItemList = null;

        DatabaseResponse tmp = new DatabaseResponse();
        // Same flow as getDownloadedCoverItems, driven by the favorites list.
        List<Favorite> favorites = getFavorites(tmp, context);

        if (tmp.status == DatabaseFacade.Status.SUCCESS) {

            MagazineCoverAttributesInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(context);

            List<CoverItem> magazineCoverAttributeList = new ArrayList<CoverItem>();

            for (int i = 0; i < favorites.size(); i++) {
                List<MagazineCoverAttributes> list = dao.select(favorites.get(i).getMagID());

                // Favorites without cover attributes are left out, so the shelf can hold fewer
                // items than favorites.
                if (list.size() > 0) {
                    MagazineCoverAttributes a = list.get(0);
                    magazineCoverAttributeList.add(new CoverItem(a));
                }
            }

            coverItemList = new CoverItemList(magazineCoverAttributeList);

            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } else if (response != null) {
            response.status = tmp.status;
            response.message = tmp.message;
        }

        return coverItemList;
    }


    /*
    * History magazines to be displayed in issue shelf.
     */
    static public CoverItemList getHistoryCoverItems(final DatabaseResponse response, final Context context) {

        CoverItemList coverItemList = null;

        DatabaseResponse tmp = new DatabaseResponse();
        // Same flow again, driven by the viewing history.
        List<MagazineViewed> history = getHistory(tmp, context);

        if (tmp.status == DatabaseFacade.Status.SUCCESS) {

            MagazineCoverAttributesInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(context);

            List<CoverItem> magazineCoverAttributeList = new ArrayList<CoverItem>();

            for (int i = 0; i < history.size(); i++) {
                List<MagazineCoverAttributes> list = dao.select(history.get(i).getMagID());

                // Only the first cover-attribute row per history entry is used.
                if (list.size() > 0) {
                    MagazineCoverAttributes a = list.get(0);
                    magazineCoverAttributeList.add(new CoverItem(a));
                }
            }

            coverItemList = new CoverItemList(magazineCoverAttributeList);

            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } else if (response != null) {
            response.status = tmp.status;
            response.message = tmp.message;
        }

        return coverItemList;
    }

    static public ArrayList<CoverItem> getMagazineCoverItemsByIds(final DatabaseResponse response, final Context context, final String[] magIds) {

        MagazineCoverAttributesInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(context);
        ArrayList<CoverItem> coverItemList = new ArrayList<CoverItem>();

        try {
            // A single query fetches all requested ids. Every returned row becomes a CoverItem, in
            // the order the DAO returns them.
            List<MagazineCoverAttributes> list = dao.selectByIds(magIds);

            for (int i = 0; i<list.size(); i++) {
                MagazineCoverAttributes a = list.get(i);
                coverItemList.add(new CoverItem(a));
            }

            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        // On failure this is the empty list created above, never null.
        return coverItemList;
    }

    /*
    * Purchased magazines to be displayed in issue shelf.
     */
    static public CoverItemList getPurchasedCoverItems(final DatabaseResponse response, final Context context) {

        CoverItemList coverItemList = null;

        DatabaseResponse tmp = new DatabaseResponse();
        // Purchases come from the active user only, through getPurchases.
        List<Purchase> purchases = getPurchases(tmp, context);

        if (tmp.status == DatabaseFacade.Status.SUCCESS) {

            MagazineCoverAttributesInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(context);

            List<CoverItem> magazineCoverAttributeList = new ArrayList<CoverItem>();

            for (int i = 0; i < purchases.size(); i++) {
                List<MagazineCoverAttributes> list = dao.select(purchases.get(i).getMagID());

                // Purchased magazines without cover attributes are skipped.
                if (list.size() > 0) {
                    MagazineCoverAttributes a = list.get(0);
                    magazineCoverAttributeList.add(new CoverItem(a));
                }
            }

            coverItemList = new CoverItemList(magazineCoverAttributeList);

            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } else if (response != null) {
            response.status = tmp.status;
            response.message = tmp.message;
        }

        return coverItemList;
    }

    /**
     * Takes no response and has no catch, so an SQLiteException reaches the caller. Returns the
     * DAO insert result directly.
     */
    static public long addMagazineAttribute(Context context, CoverItem attr) {

        long ret = -1;

        MagazineCoverAttributesInterface dao = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(context);

        // Arguments are positional and several neighbours share a type (the five cover URLs, for
        // example), so their order must match the DAO's insert signature or values land in the
        // wrong columns without a compile error.
        ret = dao.insert(attr.getAudio(), attr.getDownloadSize(), attr.getDescription(), attr.getDownload(),
                attr.getGallery(), attr.getGroupId(),
                attr.hasEarlierIssues(), attr.hasIndex(), attr.isForSale(), attr.getLink(),
                attr.getMagId(), attr.getOwnerId(), attr.getNumPages(), attr.getPublishTimestamp(),
                attr.getTitle(), attr.getVideo(),
                attr.getXSmallCoverUrl(), attr.getSmallCoverUrl(), attr.getMediumCoverUrl(), attr.getLargeCoverUrl(), attr.getXLargeCoverUrl(),
                attr.getMagazineExternalId(), attr.getGroupExternalId(),
                attr.isArticlesEnabled(),
                attr.getArticleCount(),
                attr.getUpdateTimestamp(),
                attr.getShareUrl(),
                attr.isPurchased());

        return ret;
    }

    /**
     * Inserts a purchase for given properties.
     * If purchase for corresponding magazine already exists update purchase with given properties.
     */
    static public long insertPurchase(DatabaseResponse response, Context context, final String localizedPrice, final int price, final boolean registered, final String transID, final String transReceipt, final String widgetId, final long userId) {

        // Stays -1 on the update path as well as on failure, so -1 alone does not mean failure;
        // check the response.
        long id = -1;

        PurchaseInterface purchaseDAO = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(context);

        // The lookup by user and widget id decides between inserting and updating, so a second
        // call for the same pair updates the purchase instead of duplicating it.
        Purchase purchase = purchaseDAO.select(userId, widgetId);
        if (purchase != null) {
            updatePurchase(response, context, localizedPrice, price, registered, transID, transReceipt, widgetId, userId);
            return id;
        }

        UsersInterface userDAO = DatabaseManager.getInstance().getDAOFactory().getUsersDAO(context);
        MagazineInterface magazineDAO = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(context);

        try {
            User user = userDAO.select(userId, null, null, null);
            Magazine magazine = magazineDAO.select(widgetId);

            // A purchase needs a magazine row. If none exists, a bare one is inserted with zero
            // ids and an empty byte array, then read back.
            if (magazine == null) {
                long articleOverviewID = 0;
                magazineDAO.insert(articleOverviewID, 0, widgetId, new byte[0], 0, 0, 0L);
                magazine = magazineDAO.select(widgetId);
            }

            if ((magazine != null) && (user != null)) {
                // 0.0 is always passed for the second argument, and the integer price is stored
                // alongside the localized text.
                id = purchaseDAO.insert(localizedPrice, 0.0, price, registered, transID, transReceipt, userId, widgetId);
                if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
            } else {
                // The message collects every cause. For a missing magazine m1 and user 7 it reads
                // "Failed to add magazine: m1; User could not be selected: 7".
                String err = "";

                if (magazine == null)
                    err = "Failed to add magazine: " + widgetId + "; ";
                if (user == null)
                    err += "User could not be selected: " + userId;

                if (response != null) {
                    response.status = DatabaseFacade.Status.FAILED;
                    response.message = err;
                }
            }
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return id;
    }

    /**
     * Unlike selectUser, a missing row is reported as FAILED with a message naming the user and
     * magazine ids.
     */
    static public Purchase selectPurchase(DatabaseResponse response, Context context, final long userID, final String widgetId) {

        Purchase purchase = null;

        PurchaseInterface purchaseDAO = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(context);

        try {
            purchase = purchaseDAO.select(userID, widgetId);

            if (purchase != null) {
                if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
            } else {
                if (response != null) {
                    response.status = DatabaseFacade.Status.FAILED;
                    response.message = "Purchase not found for user id: " + userID + "; magazine id: " + widgetId;
                }
            }
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return purchase;
    }

    static public void updatePurchase(final DatabaseResponse response, final Context context, final String localizedPrice, final int price, final boolean registered, final String transID, final String transReceipt, final String magazineId, long userID) {

        PurchaseInterface purchaseDAO = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(context);

        try {
            // Only the localized price, price id, registered flag and transaction fields are
            // changed on the selected object, which is then written back. The user and magazine
            // links stay as they were.
            Purchase purchase = purchaseDAO.select(userID, magazineId);

            if (purchase != null) {
                purchase.setLocalizedPrice(localizedPrice);
                purchase.setPriceID(price);
                purchase.setRegistered(registered);
                purchase.setTransID(transID);
                purchase.setTransReceipt(transReceipt);
                purchaseDAO.update(purchase);
                if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
            } else {
                if (response != null) {
                    response.status = DatabaseFacade.Status.FAILED;
                    response.message = "Purchase not found for: user id: " + userID + "; magazine id: " + magazineId;
                }
            }
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }
    }

    public static void deleteRegisteredPurchasesForActiveUser(final DatabaseResponse response, final Context context) {

        PurchaseInterface purchaseDAO = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(context);

        try {
            // Registered purchases of the active user go first. The subscription step below runs
            // after it, each step with its own catch.
            purchaseDAO.delete(getActiveUserID(context), true);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        SubscriptionInterface subscriptionDAO = DatabaseManager.getInstance().getDAOFactory().getSubscriptionDAO(context);

        try {
            // Subscriptions are removed for the active user id as well.
            subscriptionDAO.delete(getActiveUserID(context));
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }
    }

    /**
     * Inserts a purchase for active user.
     */
    static public void addPurchase(DatabaseResponse response, Context context, final String localizedPrice, final int price, final boolean registered, final String transID, final String transReceipt, final String magazineId) {
        // The same as insertPurchase with the stored active user id, so -1 is used when none has
        // been set.
        insertPurchase(response, context, localizedPrice, price, registered, transID, transReceipt, magazineId, getActiveUserID(context));
    }

    static public List<Purchase> getPurchases(final DatabaseResponse response, final Context context) {

        List<Purchase> purchases = null;

        PurchaseInterface dao = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(context);
        try {
            // Filtered by active user id. Returns null when the query throws.
            purchases = dao.selectAll(getActiveUserID(context));
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return purchases;
    }

    /**
     * Returns the registered state of a given purchase.
     */
    static public boolean wasPurchaseRegistered(final DatabaseResponse response, final Context context, final String magazineId) {
        // selectPurchase has already marked a missing row as FAILED. The branch below replaces
        // that message with a shorter one.
        Purchase p = selectPurchase(response, context, getActiveUserID(context), magazineId);
        if (p != null) {

            // false is returned both for an unregistered purchase and for a missing one; the
            // response tells the two apart.
            return p.getRegistered();
        } else {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = "No purchase for mag id: " + magazineId;
            }

            return false;
        }
    }

    static public boolean wasMagazinePurchased(final DatabaseResponse response, final Context context, final String magazineId) {
        // Any purchase row for the active user counts, whether or not it was registered.
        Purchase p = selectPurchase(response, context, getActiveUserID(context), magazineId);
        if (p != null) {

            return true;
        } else {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = "No purchase for mag id: " + magazineId;
            }

            return false;
        }
    }

    /**
     * Returns whether a stored subscription matches a subscription product of the given
     * MagazineProductsApiCall.MagazineProductsResponse.
     */
    static public boolean wasSubscriptionPurchased(Context context, MagazineProductsApiCall.MagazineProductsResponse response) {
        // The stored subscriptions come from getSubscriptions, which takes no user id. Each one is
        // compared with every product, so the cost is subscriptions times products.
        List<Subscription> list = getSubscriptions(context);
        for (Subscription s : list) {
            for (MagazineProductsApiCall.MagazineProductItem item : response.getProducts()) {
                // Only the "subscription" and "autorenewable-subscription" product types can
                // match.
                if (item.getType().equals("subscription") || item.getType().equals("autorenewable-subscription")) {
                    // A match compares the product's subscription id with the stored price id. A
                    // stored price id of 42 and a "subscription" product with subscription id 42
                    // return true.
                    if (item.getSubscriptionId() == s.getPriceID().intValue()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns cancel status of the first stored subscription matching a subscription product of the given response.
     */
    static public boolean wasSubscriptionCanceled(Context context, MagazineProductsApiCall.MagazineProductsResponse response) {
        // The result is taken from the first match in stored-subscription order. false is returned
        // both for a matching subscription that is not canceled and for no match at all.
        List<Subscription> list = getSubscriptions(context);
        for (Subscription s : list) {
            for (MagazineProductsApiCall.MagazineProductItem item : response.getProducts()) {
                if (item.getType().equals("subscription") || item.getType().equals("autorenewable-subscription")) {
                    if (item.getSubscriptionId() == s.getPriceID().intValue()) {
                        return s.isCanceled();
                    }
                }
            }
        }

        return false;
    }

    /*
     * AppID
     */

    static public long insertAppID(DatabaseResponse response, Context context, final long userID, final String appID) {

        long id = -1;

        AppIDInterface dao = DatabaseManager.getInstance().getDAOFactory().getAppIDDAO(context);
        try {
            // Returns the DAO insert result, or -1 when the insert throws.
            id = dao.insert(userID, appID);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return id;
    }

    static public void deleteAppID(DatabaseResponse response, Context context, final long userID, final String appID) {
        AppIDInterface dao = DatabaseManager.getInstance().getDAOFactory().getAppIDDAO(context);
        try {
            // Both the user id and the appID are passed to the delete.
            dao.delete(userID, appID);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }
    }

    static public List<AppID> selectAppIDs(DatabaseResponse response, Context context, final long userID, final String appID) {

        List<AppID> ids = null;

        AppIDInterface dao = DatabaseManager.getInstance().getDAOFactory().getAppIDDAO(context);
        try {
            // Returns null when the query throws.
            ids = dao.select(userID, appID);
            if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (response != null) {
                response.status = DatabaseFacade.Status.FAILED;
                response.message = e.getLocalizedMessage();
            }
        }

        return ids;
    }

    /**
     * The app id is changed on the active user's row only. When no active user can be read,
     * nothing is written.
     */
    static public void setAppIDForActiveUser(DatabaseResponse response, Context context, final String appID) {
        DatabaseResponse tmp = new DatabaseResponse();
        User user = getActiveUser(tmp, context);
        // The update runs only when the active user was read without an SQLiteException and was
        // found; a successful select can still return null, for example when the active id is -1.
        // On any other outcome the caller's response is left untouched.
        if (tmp.status == Status.SUCCESS && user != null) {
            user.setAppID(appID);

            UsersInterface dao = DatabaseManager.getInstance().getDAOFactory().getUsersDAO(context);
            try {
                // The whole User object is written back, carrying the new app id together with its
                // other current fields.
                dao.update(user);
                if (response != null) response.status = DatabaseFacade.Status.SUCCESS;
            } catch (SQLiteException e) {
                if (response != null) {
                    response.status = DatabaseFacade.Status.FAILED;
                    response.message = e.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * Inserts a article overview for a given magazine id or updates the corresponding article overview
     * if exists.
     */
    static public void insertOrUpdateArticleOverview(final Context context, final String magazineId, final byte[] data, final long lastUpdated) {
        // Takes no response and has no catch, so an SQLiteException reaches the caller.
        ArticleOverviewInterface articleOverviewDAO = DatabaseManager.getInstance().getDAOFactory().getArticleOverviewDAO(context);
        MagazineInterface magazineDAO = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(context);

        Magazine magazine = magazineDAO.select(magazineId);

        if (magazine != null) {
            // A null overview on an existing magazine means none has been linked yet.
            ArticleOverview articleOverview = magazine.getArticleOverview();
            // Select article overview and if null insert.
            if (articleOverview == null) {
                long id = articleOverviewDAO.insert(data, lastUpdated);
                // The new overview's id is stored on the magazine so the next call for this
                // magazine takes the update branch.
                magazineDAO.updateArticleOverviewID(magazineId, id);
            } else {
                articleOverviewDAO.update(articleOverview.getId(), data, lastUpdated);
            }
        } else {
            // No magazine exists, so insert magazine and article overview.
            long id = articleOverviewDAO.insert(data, lastUpdated);
            magazineDAO.insert(0, 0, magazineId, new byte[]{}, 0, 0, id);
        }
    }

    /**
     * Articles are attached to the magazine's article overview. If either the magazine or its
     * overview is missing, the call does nothing, so insertOrUpdateArticleOverview has to run
     * first for that magazine.
     */
    static public void insertOrUpdateArticles(final Context context, final String magazineId, final String articleId, final byte[] data, final long lastUpdated) {
        ArticlesInterface articlesDAO = DatabaseManager.getInstance().getDAOFactory().getArticlesDAO(context);
        MagazineInterface magazineDAO = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(context);

        Magazine magazine = magazineDAO.select(magazineId);

        if (magazine != null) {
            ArticleOverview articleOverview = magazine.getArticleOverview();
            if (articleOverview != null) {
                // Whether an article exists is decided by articleId alone. An update changes data
                // and timestamp but not the overview the article is linked to.
                if (articlesDAO.select(articleId) == null) {
                    articlesDAO.insert(articleOverview.getId(), articleId, data, lastUpdated);
                } else {
                    articlesDAO.update(articleId, data, lastUpdated);
                }
            }
        }
    }

    /**
     * Removes the magazine's articles and its overview, then unlinks the overview. When the
     * magazine does not exist, nothing happens.
     */
    static public void deleteArticles(final Context context, final String magazineId) {
        MagazineInterface magazineDAO = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(context);
        ArticleOverviewInterface articleOverviewDAO = DatabaseManager.getInstance().getDAOFactory().getArticleOverviewDAO(context);
        ArticlesInterface articlesDAO = DatabaseManager.getInstance().getDAOFactory().getArticlesDAO(context);

        Magazine magazine = magazineDAO.select(magazineId);

        if (magazine != null) {
            long articleOverviewID = magazine.getArticleOverviewID();

            // An id of 0 or less means no overview is linked, so the article delete is skipped;
            // the overview delete below still runs with that id.
            if (articleOverviewID > 0)
                articlesDAO.deleteAll(articleOverviewID);

            articleOverviewDAO.delete(articleOverviewID);

            // Resetting to 0, the value the check above treats as unlinked, keeps the magazine
            // from pointing at the deleted overview.
            magazineDAO.updateArticleOverviewID(magazineId, 0);
        }
    }

    static public void deleteArticle(final Context context, final String articleId) {
        ArticlesInterface articlesDAO = DatabaseManager.getInstance().getDAOFactory().getArticlesDAO(context);
        // Only the one article row is removed. Its overview and magazine are left in place.
        articlesDAO.delete(articleId);
    }

    /**
     * The response parameter comes after context here, unlike most methods in this class.
     */
    public static void addSubscription(final Context context, DatabaseResponse dr, GetPurchasesApiCall.Subscription s) {
        SubscriptionInterface dao = DatabaseManager.getInstance().getDAOFactory().getSubscriptionDAO(context);
        try {
            // The active user id is cast to int: -1 stays -1, while a value of 2^31 would wrap to
            // -2^31.
            dao.insert(s.getPrice_id(), s.getQuantity(), s.getId(), s.getType(), (int) getActiveUserID(context), s.isCanceled());
            if (dr != null) dr.status = DatabaseFacade.Status.SUCCESS;
        } catch (SQLiteException e) {
            if (dr != null) {
                dr.status = DatabaseFacade.Status.FAILED;
                dr.message = e.getLocalizedMessage();
            }
        }
    }

    public static List<Subscription> getSubscriptions(final Context context) {
        // Returns every stored subscription from a select with no user filter. There is no
        // response parameter, and exceptions reach the caller.
        List<Subscription> ret = DatabaseManager.getInstance().getDAOFactory().getSubscriptionDAO(context).select();
        return ret;
    }
}
