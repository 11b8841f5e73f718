/*
 * Runs the app's server API calls against the kiosk server that StubServer runs, and checks the
 * parsed answers. Before every test, setUp authenticates a user through AppDriver. Most tests pass
 * a call to AppDriver.answer and read the Result's response, aborted or resend field. Promo and
 * print-subscription codes go through the code helper instead, which turns listener callbacks into
 * short words. Tests that stop the server restart it in a finally block, so the tests that follow
 * can still reach it.
 */
package com.zenratra.keosklib.serverapi;

import static com.zenratra.keosklib.AppDriver.answer;
import static com.zenratra.keosklib.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.AppDriver.Result;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.serverapi.overview.CoverDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.CoverDownloadBrandedApiCall;
import com.zenratra.keosklib.serverapi.overview.CoverInfoDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.GroupCoverDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.GroupWithLatestIssueDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.GroupsAdApiCall;
import com.zenratra.keosklib.serverapi.pak.PrintAboConnectionMagazineApiCall;
import com.zenratra.keosklib.serverapi.pak.PrintAboConnectionResponseListener;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.serverapi.promo.PromoCodeActivationApiCall;
import com.zenratra.keosklib.serverapi.promo.PromoCodeResponseListener;
import com.zenratra.keosklib.serverapi.viewer.SearchContentsApiCall;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.download.ZipFileDownloader;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kioskstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server API calls as the app makes them, against the stand-in kiosk server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /**
     * The Robolectric application, set in setUp; every call below is built with it.
     */
    private Context ctx;

    /**
     * Records the one callback that a code call ends with as a word, so a test can compare plain
     * strings. Each callback also raises the inherited done flag, which the code helper waits on.
     * One object serves both listener interfaces, so the same helper handles promo calls and
     * print-subscription calls.
     */
    static class Outcome extends Result<Void> implements PromoCodeResponseListener, PrintAboConnectionResponseListener {
        String outcome;

        /**
         * The word is written before done is raised, so a waiter that sees done set also finds a
         * word.
         */
        private void set(String o) { outcome = o; done = true; }
        public void onSuccess() { set("success"); }
        public void onTryAgainLater(String m) { set("later"); }
        public void onMaxReadersReached(String m) { set("max"); }
        public void onCodeInvalidForMagazine(String m) { set("invalid"); }
        public void onOperationFailed(String m) { set("failed"); }
        public void onResourceNotFound(String m) { set("not found"); }
        /**
         * The reassign flag is ignored; only the kind of callback counts.
         */
        public void onCodeAlreadyAssigned(String m, boolean reassign) { set("assigned"); }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Every call needs a signed-in user, so each test starts authenticated; the returned ID
        // must begin with U.
        assertTrue(new AppDriver().authenticate().startsWith("U"));
    }

    /**
     * Runs the call to its end and returns its covers. The aborted check comes first, so a failed
     * call fails here with a clear assertion rather than on a null response.
     */
    private List<CoverItem> covers(CoverDownloadApiCall call) {
        Result<CoverDownloadApiCall.CoverDownloadResponse> r = answer(call);
        assertNull(r.aborted);
        return r.response.getCoverItemList().getCoverItems();
    }

    private CoverItem cover(String magId) {
        // Asks the per-magazine info endpoint and takes the first cover, because the search and
        // products calls need a full CoverItem, not just an ID; for 1001 the URL is the server
        // base plus /clientapi/v1/magazines/1001/info.
        return covers(new CoverInfoDownloadApiCall(ctx, Util.getServerUrlBase() + "/clientapi/v1/magazines/" + magId + "/info")).get(0);
    }

    @Test
    public void coversPagedAndOfAGroupWithPurchasedNotForSale() {
        // Stores magazine 2001 as bought by the active user before any covers are fetched, so the
        // group answer below reports it as not for sale while 2002 stays for sale.
        DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(ctx)
                .insert("1,99", 1.99, 0, true, "t1", "r1", DatabaseFacade.getActiveUserID(ctx), "2001");
        assertEquals(2, covers(new CoverDownloadBrandedApiCall(ctx, 1, 2)).size());
        HashMap<String, Boolean> forSale = new HashMap<>();
        // Maps each magazine ID in group G2 to its for-sale flag; a repeated ID would overwrite
        // its entry and make the size check below fail.
        for (CoverItem c : covers(new GroupCoverDownloadApiCall(ctx, "G2", 0, 10))) forSale.put(c.getMagId(), c.isForSale());
        assertEquals(3, forSale.size());
        assertFalse(forSale.get("2001"));
        assertTrue(forSale.get("2002"));
    }

    @Test
    public void menuGroupsAndAds() {
        Result<List<GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse>> groups = answer(new GroupWithLatestIssueDownloadApiCall(ctx));
        assertEquals(2, groups.response.size());
        assertEquals("G1", groups.response.get(0).getGroup().getExternal_id());
        assertEquals(1, groups.response.get(0).getLatest_issues().size());
        // The ads call maps each group ID to the URL of its ad page, for example G1 to one ending
        // in /ads/G1.html.
        Result<HashMap<String, String>> ads = answer(new GroupsAdApiCall(ctx));
        assertTrue(ads.response.get("G1").endsWith("/ads/G1.html"));
    }

    @Test
    public void articleOverviewAndSearch() {
        Result<ArticlesOverviewApiCall.ArticlesOverviewResponse> overview = answer(new ArticlesOverviewApiCall(ctx, "M1001", "1001"));
        assertEquals(2, overview.response.getArticleSummaryList().getArticles().size());

        // The search answers on another thread through its listener, so results are collected in a
        // list and awaited, not returned.
        final ArrayList<ArrayList<SearchContentsApiCall.SearchContent>> found = new ArrayList<>();
        SearchContentsApiCall search = new SearchContentsApiCall(ctx, cover("1001"));
        search.setSearchListener(found::add);
        search.startSearch("morning"); // the first word of the text
        await("the search results", () -> !found.isEmpty());
        assertEquals(1, found.get(0).size());
        // The hit's content doubles as the failure message; the match must sit right before a
        // closing font tag, so the word found is wrapped in font markup.
        assertTrue(found.get(0).get(0).getContent(), found.get(0).get(0).getContent().toLowerCase().contains("morning</font>"));
    }

    @Test
    public void productsOfAMagazine() {
        // The call takes the full cover of 2001 and answers with that same cover, its store
        // products and an external subscription whose provider is P1.
        Result<MagazineProductsApiCall.MagazineProductsResponse> r = answer(new MagazineProductsApiCall(ctx, cover("2001")));
        assertNull(r.response.getError());
        assertEquals("2001", r.response.getCoverItem().getMagId());
        assertEquals("com.dordatix.elektrorad.issue.m2001", r.response.getProducts().get(0).getProduct_id());
        assertEquals("P1", r.response.getExtsub().getProviderId());
    }

    /**
     * Attaches an Outcome to the listener that this call type takes, runs the call on the thread
     * pool and waits for done. Only the print-subscription branch also sets the general listener,
     * so an abort of that call reaches Outcome through Result. Any call that is not a
     * PromoCodeActivationApiCall is cast to PrintAboConnectionMagazineApiCall.
     */
    private String code(AbstractGenericAPICall<Void> call) {
        Outcome o = new Outcome();
        if (call instanceof PromoCodeActivationApiCall) {
            ((PromoCodeActivationApiCall) call).setPromoCodeResponseListener(o);
        } else {
            ((PrintAboConnectionMagazineApiCall) call).setPrintAboConnResponseListener(o);
            call.setListener(o);
        }
        call.executeOnThreadPool();
        await("the outcome", () -> o.done);
        // A listener callback wins; without one, the abort message stands in for the outcome.
        return o.outcome != null ? o.outcome : o.aborted;
    }

    @Test
    public void promoAndPakCodesAcceptedAndRefused() {
        // The same magazine refuses one promo code and accepts another. The two print-subscription
        // calls differ only in the fourth argument, 99999 against 10115, which alone decides
        // failed or success.
        assertEquals("invalid", code(new PromoCodeActivationApiCall(ctx, "M1002", "SOON-2001", null)));
        assertEquals("success", code(new PromoCodeActivationApiCall(ctx, "M1002", "GIFT-1002", null)));
        assertEquals("failed", code(new PrintAboConnectionMagazineApiCall(ctx, "M2001", "ABO-4711", "99999", false)));
        assertEquals("success", code(new PrintAboConnectionMagazineApiCall(ctx, "M2001", "ABO-4711", "10115", false)));
    }

    @Test
    public void forbiddenAnswerReauthenticatesAndTheCallIsSentAgain() {
        // An unknown token makes the server refuse the call. The call then flags resend and signs
        // in again, replacing the token, and a new ads call succeeds with that token.
        AppConfig.getInstance().setAppToken("expired-token");
        Result<HashMap<String, String>> first = answer(new GroupsAdApiCall(ctx));
        assertTrue(first.resend);
        assertNotEquals("expired-token", AppConfig.getInstance().getAppToken());
        assertNotNull(answer(new GroupsAdApiCall(ctx)).response.get("G2"));
    }

    @Test
    public void zipDownloadedAndExtractedEncrypted() throws Exception {
        // The thumbnails of magazine 1001 are extracted into its thumbnail folder under the app's
        // files directory.
        File folder = new File(ctx.getFilesDir(), "magazine_1001/thumbnail");
        // Holds the zip name on success or an Exception on abort, so the instanceof check below
        // tells which callback fired.
        final Object[] done = new Object[1];
        new ZipFileDownloader().downloadAndExtract(Util.getThumbnailsZipFileUrl(7, "1001"), new BaseDataDownloadListener<Void>() {
            public void onDownloadComplete(Void v, boolean resumed, String zipName) { done[0] = zipName; }
            public void onDownloadAbort(boolean cancelled, String message) { done[0] = new Exception(message); }
        }, folder);
        await("the download", () -> done[0] != null);
        assertTrue(done[0] instanceof String);
        byte[] stored = Files.readAllBytes(new File(folder, "page_4.jpg").toPath());
        byte[] plain = Encryption.decryptInputStream(new ByteArrayInputStream(stored)).readAllBytes();
        assertEquals((byte) 0xFF, plain[0]); // a JPEG
        assertEquals((byte) 0xD8, plain[1]);
        // The first two bytes on disk differ from the decrypted ones, so the page was stored
        // encrypted rather than copied as it came.
        assertFalse(Arrays.equals(Arrays.copyOf(stored, 2), Arrays.copyOf(plain, 2)));
        // The downloaded zip, named by the completion callback, is gone after extraction.
        assertFalse(new File(folder, (String) done[0]).exists());
    }

    @Test
    public void cachedAnswerUsedWhenTheServerCannotBeReached() {
        // This first call, made online, fills the cache that the offline repeat reads. The ads
        // call was not made earlier in this test, so offline it has nothing to fall back on and
        // aborts.
        assertEquals(3, covers(new GroupCoverDownloadApiCall(ctx, "G1", 0, 10)).size());
        StubServer.stop();
        try {
            assertEquals(3, covers(new GroupCoverDownloadApiCall(ctx, "G1", 0, 10)).size());
            Result<HashMap<String, String>> ads = answer(new GroupsAdApiCall(ctx)); // nothing cached
            assertNotNull(ads.aborted);
        } finally {
            // Restarted even when an assertion fails, since the later tests need the server.
            StubServer.ensureStarted();
        }
    }
}
