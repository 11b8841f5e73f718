/*
 * Robolectric tests of DatabaseFacade and of the DAO interfaces from DatabaseManager's DAOFactory,
 * covering users, purchases, subscriptions, bookmarks, downloads and stored articles. Most calls
 * take the shared DatabaseResponse, whose status the tests read after a lookup. activeUser inserts
 * a new active user, so purchase and download checks apply to that user alone.
 */
package com.zenratra.keosklib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.database.DatabaseFacade.DatabaseResponse;
import com.zenratra.keosklib.database.DatabaseFacade.Status;
import com.zenratra.keosklib.database.factory.DAOFactory;
import com.zenratra.keosklib.database.interfaces.ArticlesInterface;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.database.interfaces.UsersInterface;
import com.zenratra.keosklib.serverapi.payment.GetPurchasesApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall.MagazineProductsResponse;

import database.Bookmark;
import database.Download;
import database.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * DatabaseFacade and the GreenDAO classes on the app's one database (DatabaseManager), called as the
 * app calls them. The database outlives a test, so each test works on its own ids.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reused by every call in a test; its status reflects only the latest call, as the purchase
     * test checks.
     */
    private final DatabaseResponse response = new DatabaseResponse();

    private static DAOFactory factory() {
        return DatabaseManager.getInstance().getDAOFactory();
    }

    /**
     * Inserts a user, passing true as the last argument, and returns the new row id. The tests
     * rely on the latest such user being the active one, which is how app-other takes over in the
     * purchase test.
     */
    private long activeUser(String appId) {
        return DatabaseFacade.insertUser(null, context, 0, "u@example.test", "pw", appId, null, true);
    }

    @Test
    public void initUserCreatesTheDefaultUserOnceAndMakesItActive() {
        UsersInterface users = factory().getUsersDAO(context);
        // Null arguments delete every user, so initUser below starts from an empty table.
        users.delete(null, null, null);
        DatabaseFacade.initUser(response, context, "app-1");
        // A second initUser with another app id neither replaces nor adds a user: app-1 stays, and
        // there is one row.
        DatabaseFacade.initUser(response, context, "app-2");
        User user = DatabaseFacade.getActiveUser(response, context);
        assertEquals("app-1", user.getAppID());
        assertEquals(1, users.selectAll().size());
    }

    @Test
    public void aPurchaseUnlocksItsMagazineForTheUserWhoMadeIt() {
        activeUser("app-buyer");
        DatabaseFacade.addPurchase(response, context, "1,99 €", 7, false, "t1", "r1", "mag-p");
        assertEquals(Status.SUCCESS, response.status);
        // The purchase counts for mag-p right after it is added.
        assertTrue(DatabaseFacade.wasMagazinePurchased(response, context, "mag-p"));
        assertFalse(DatabaseFacade.wasPurchaseRegistered(response, context, "mag-p"));
        assertFalse(DatabaseFacade.wasMagazinePurchased(response, context, "mag-other"));
        // A miss sets FAILED on the response, not only a false result.
        assertEquals(Status.FAILED, response.status);
        activeUser("app-other");
        // A newer active user does not inherit the earlier user's purchase.
        assertFalse(DatabaseFacade.wasMagazinePurchased(response, context, "mag-p"));
    }

    @Test
    public void aStoredSubscriptionMatchesItsProductAlsoWithoutContext() {
        activeUser("app-sub");
        Gson gson = new Gson();
        // The subscription's price_id 55 is what matches a product's subscription_id 55.
        DatabaseFacade.addSubscription(context, response, gson.fromJson(
                "{\"id\":3,\"price_id\":55,\"quantity\":1,\"type\":\"subscription\",\"canceled\":true}",
                GetPurchasesApiCall.Subscription.class));
        MagazineProductsResponse products = gson.fromJson(
                "{\"products\":[{\"type\":\"subscription\",\"subscription_id\":55}]}", MagazineProductsResponse.class);
        MagazineProductsResponse others = gson.fromJson(
                "{\"products\":[{\"type\":\"single\",\"subscription_id\":55}]}", MagazineProductsResponse.class);
        // Both checks take a null context and still find the stored subscription.
        assertTrue(DatabaseFacade.wasSubscriptionPurchased(null, products));
        assertTrue(DatabaseFacade.wasSubscriptionCanceled(null, products));
        // The same id with type single does not match, so the product type is checked as well as
        // the id.
        assertFalse(DatabaseFacade.wasSubscriptionPurchased(null, others));
    }

    @Test
    public void bookmarksAreAddedListedNewestFirstAndDeleted() {
        DatabaseFacade.insertBookmark(response, context, new Bookmark(null, 100L, "first", 3, "mag-b", "page", null));
        DatabaseFacade.insertBookmark(response, context, new Bookmark(null, 200L, "second", 5, "mag-b", "article", "art-1"));
        List<Bookmark> list = DatabaseFacade.getBookmarks(response, context, "mag-b");
        // The bookmark with the larger value, 200, is listed first.
        assertEquals("second", list.get(0).getName());
        assertEquals(3, (int) list.get(1).getPage());
        // Deleting by the listed row's id leaves only the first bookmark.
        DatabaseFacade.deleteBookmark(response, context, list.get(0).getId());
        assertEquals(1, DatabaseFacade.getBookmarks(response, context, "mag-b").size());
    }

    @Test
    public void downloadsAreListedOncePerMagazineForTheActiveUser() {
        long userId = activeUser("app-reader");
        DownloadInterface downloads = factory().getDownloadDAO(context);
        downloads.insert(userId, "mag-d", 1000);
        downloads.insert(userId, "mag-d", 2000);
        // A row under another user id, userId + 1000, is not listed for the active user.
        downloads.insert(userId + 1000, "mag-e", 1000);
        List<Download> list = DatabaseFacade.getDownloads(response, context);
        assertEquals(1, list.size());
        // The two rows for mag-d become one entry that carries the later value, 2000.
        assertEquals(Long.valueOf(2000), list.get(0).getDownloaded());
        // Deleting by user and magazine removes both mag-d rows, not just one.
        downloads.delete(userId, "mag-d");
        assertTrue(DatabaseFacade.getDownloads(response, context).isEmpty());
    }

    @Test
    public void deleteArticlesRemovesTheArticlesOfThatMagazineOnly() {
        DatabaseFacade.insertOrUpdateArticleOverview(context, "mag-a", new byte[] {1}, 1);
        DatabaseFacade.insertOrUpdateArticleOverview(context, "mag-b2", new byte[] {2}, 1);
        DatabaseFacade.insertOrUpdateArticles(context, "mag-a", "x1", new byte[] {3}, 1);
        DatabaseFacade.insertOrUpdateArticles(context, "mag-a", "x2", new byte[] {4}, 1);
        DatabaseFacade.insertOrUpdateArticles(context, "mag-b2", "y1", new byte[] {5}, 1);
        // Only mag-a's articles x1 and x2 are removed; mag-b2's y1 stays.
        DatabaseFacade.deleteArticles(context, "mag-a");
        ArticlesInterface articles = factory().getArticlesDAO(context);
        assertNull(articles.select("x1"));
        assertNull(articles.select("x2"));
        assertNotNull(articles.select("y1"));
        // The magazine row for mag-a remains, but its article overview is cleared.
        assertNull(factory().getMagazineDAO(context).select("mag-a").getArticleOverview());
    }
}
