/*
 * Drives the app's storefront through single-issue purchases, subscription prices, restores,
 * promotion codes and print-subscription provider codes, then checks the database, the
 * storefront's buttons and the statistics the server received. Each test starts in setUp, which
 * launches the entry activity through AppDriver, waits for the storefront's covers and registers a
 * payment receiver whose callbacks write purchaseResult and restoreEnded. The helpers share those
 * two fields: buy starts a purchase through PaymentHandler and hands over to storeBuyScreen, which
 * waits for the store's request, optionally pays the pending order, returns RESULT_OK and waits
 * for the receiver's verdict. Every wait in the tests goes through driver.runUntil, which steps
 * the app and fails after its timeout.
 */
package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.cover.newstorefront.PromotionCodeActivity;
import com.zenratra.keosklib.cover.newstorefront.ProvidersActivity;
import com.zenratra.keosklib.cover.newstorefront.SubscriptionActivity;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.util.AppConfig;

import kioskstub.Stats;
import playstore.billing.PlayStoreBilling;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Buying, subscription prices, restore, promo and print-subscription codes: the app against the store stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Built anew for each test; its constructor clears the app's singletons, PaymentHandler and
     * the billing instance among them, so nothing bought or cached in an earlier test carries
     * over.
     */
    private AppDriver driver;
    /**
     * Set by the receiver to "bought <magId>", "cancelled" or "failed <message>"; storeBuyScreen
     * clears it before each purchase so its wait only sees the new verdict.
     */
    private String purchaseResult;
    /**
     * Set by onRestoreFinished and never cleared, so within one test it only tells that some
     * restore has ended.
     */
    private boolean restoreEnded;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().launch(AppDriver.launcherIntent());
        // cover() is null until a CoverManager is on top and its list holds the issue, so this
        // also waits for the storefront screen itself.
        driver.runUntil("the storefront's covers", () -> cover("2001") != null);
        // A broadcast reaches the receiver only if its action is in the filter; without the
        // restore action the first test's wait for restoreEnded would time out.
        IntentFilter filter = new IntentFilter(Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString());
        filter.addAction(Constants.PaymentResponseActions.RESTORE_FINISHED.getActionString());
        // Registered on whatever activity is on top once the covers are shown.
        PaymentDispatcher.registerBroadcastReceiver(driver.current(), new PaymentBroadcastReceiver() {
            @Override protected void onPurchaseFinished(String magazineId, String productId) { purchaseResult = "bought " + magazineId; }
            @Override protected void onPurchaseFailed(boolean cancelled, boolean alreadyBought, String message) {
                // cancelled wins over a message; alreadyBought is not looked at.
                purchaseResult = cancelled ? "cancelled" : "failed " + message;
            }
            @Override protected void onRestoreFinished(boolean hasPurchases) { restoreEnded = true; }
        }, filter);
    }

    @After
    public void backgroundWorkEnded() {
        // Waits until no AsyncTask work is active, queued or on any thread's stack and the main
        // looper is idle, so this test's answers are not handled after the next test has reset the
        // singletons.
        AppDriver.settle();
    }

    private CoverItem cover(String magId) {
        NewStorefrontFragment storefront = driver.storefront();
        // Null both while no storefront is on top and while the issue is missing from its list,
        // which lets it serve as a wait condition.
        return storefront == null ? null : storefront.getCoverItemList().getCoverForMagID(magId);
    }

    /** The subscription screen of an issue, once the storefront has its products and the store's prices. */
    private SubscriptionActivity subscriptionScreen(String magId) throws Exception {
        // driver::current is a supplier, so it yields the activity on top at the moment the
        // handler asks, not the one on top now.
        PaymentHandler handler = PaymentHandler.getInstance(driver::current);
        ((CoverManager) driver.current()).onMagazineProductRequested(cover(magId), false);
        // More than one price is awaited because the subscription screen for 2001 is expected to
        // list two offers.
        driver.runUntil("the store's prices", () -> handler.getProductInfo(magId) != null && handler.getProductInfo(magId).size() > 1);
        // The screen gets the cover item as its "coverItem" extra; driver.step then starts the
        // recorded intent.
        driver.current().startActivity(new Intent(driver.current(), SubscriptionActivity.class).putExtra("coverItem", cover(magId)));
        driver.runUntil("the subscription screen", () -> driver.current() instanceof SubscriptionActivity);
        return (SubscriptionActivity) driver.current();
    }

    /** Buys as a price button does; the test pays the store's buy screen or not, then it returns to the app. */
    private String buy(CoverItem cover, String productId, int subscriptionId, Constants.PurchaseType type, boolean pay) throws Exception {
        // Captured once so the handler's supplier and storeBuyScreen refer to the same activity
        // even after another comes on top.
        Activity activity = driver.current();
        PaymentHandler.getInstance(() -> activity).startPurchase(cover.getMagId(), cover.getMagazineExternalId(), productId,
                cover.getTitle(), subscriptionId, cover.getOwnerId(), type);
        return storeBuyScreen(activity, pay);
    }

    /** The store's buy screen, started by the app for a result: the test pays or not, then it returns. */
    private String storeBuyScreen(Activity activity, boolean pay) throws Exception {
        purchaseResult = null;
        // May be null; the wait compares by reference, so any new request counts even if it equals
        // the old one.
        Object before = shadowOf(activity).getLastIntentSenderRequest();
        driver.runUntil("the store's buy screen", () -> shadowOf(activity).getLastIntentSenderRequest() != before);
        assertEquals(Constants.PURCHASE_INTENT_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Paying before the result is delivered is what decides the outcome: an unpaid order ends
        // as "cancelled", as the first test expects.
        if (pay) assertTrue(PlayStoreBilling.getInstance().payPendingOrder());
        // Always RESULT_OK with no data, so only the payment above tells a purchase from a cancel.
        shadowOf(activity).callOnActivityResult(Constants.PURCHASE_INTENT_REQUEST_CODE, Activity.RESULT_OK, null);
        driver.runUntil("the purchase's end", () -> purchaseResult != null);
        return purchaseResult;
    }

    @Test
    public void anIssueStaysForSaleUnlessTheStoreIsPaidThenItIsUnlockedAndRegistered() throws Exception {
        String product = "com.dordatix.elektrorad.issue.m1002";
        // subscriptionId 0 with SINGLE_ISSUE buys the one issue.
        assertEquals("cancelled", buy(cover("1002"), product, 0, Constants.PurchaseType.SINGLE_ISSUE, false));
        // the cancel starts a restore, which the loading screen shows until it ends
        driver.runUntil("the restore's end", () -> restoreEnded);
        // Both checks together show the cancelled order unlocked nothing locally.
        assertFalse(DatabaseFacade.wasMagazinePurchased(null, driver.current(), "1002"));
        assertTrue(cover("1002").isForSale());

        assertEquals("bought 1002", buy(cover("1002"), product, 0, Constants.PurchaseType.SINGLE_ISSUE, true));
        assertTrue(DatabaseFacade.wasPurchaseRegistered(null, driver.current(), "1002"));
        // The exact event text is what the statistics server recorded for this purchase.
        driver.runUntil("the buy event at the statistics server", () -> Stats.received().contains("event 1002 17:0"));
        driver.runUntil("the storefront unlocks it", () -> !cover("1002").isForSale());
        driver.runUntil("the centre cover to read, without prices", () -> centreOpens("1002"));
        // the server has it too: a database without it gets it back by synchronization
        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(null, driver.current());
        PaymentDispatcher.synchronizePurchases(driver.current());
        driver.runUntil("the synchronized purchase", () -> DatabaseFacade.wasMagazinePurchased(null, driver.current(), "1002"));
    }

    @Test
    public void subscriptionsShowTheStorePricesAndARestoreBringsABoughtOneBack() throws Exception {
        AppConfig.getInstance().setAppToken("expired"); // the server answers 403: re-authenticate, resend
        SubscriptionActivity screen = subscriptionScreen("2001");
        RecyclerView list = screen.findViewById(R.id.subscription_recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs; with a layout into a fixed 1000 by 2000 box the
        // list creates its rows, without which getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the monthly offer with its trial period, row 1 the yearly one, in the order the
        // store's prices were listed.
        assertEquals("P7D free, then Monthly for 9,99 €", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Yearly for 89,99 €", ((TextView) list.getChildAt(1)).getText().toString());

        // The screen itself starts the purchase, so storeBuyScreen watches the screen's requests
        // rather than the storefront's.
        list.getChildAt(0).performClick();
        assertEquals("bought 2001", storeBuyScreen(screen, true));
        // A successful purchase finishes the subscription screen.
        assertTrue(screen.isFinishing());
        driver.runUntil("the synchronized subscription", () -> !DatabaseFacade.getSubscriptions(driver.current()).isEmpty());

        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(null, driver.current());
        assertTrue(DatabaseFacade.getSubscriptions(driver.current()).isEmpty());
        PaymentDispatcher.restorePurchases(driver.current());
        driver.runUntil("the restored subscription", () -> !DatabaseFacade.getSubscriptions(driver.current()).isEmpty());
        // The restored subscription carries the price ID the server holds for it.
        assertEquals(55, DatabaseFacade.getSubscriptions(driver.current()).get(0).getPriceID().intValue());
    }

    private <T extends Activity> T open(Intent intent, Class<T> cls) throws Exception {
        Activity before = driver.current();
        before.startActivity(intent.setClass(before, cls));
        // The identity check matters when an activity of the same class is already on top, as with
        // the second PromotionCodeActivity in the promo test.
        driver.runUntil(cls.getSimpleName(), () -> cls.isInstance(driver.current()) && driver.current() != before);
        return cls.cast(driver.current());
    }

    private static boolean shown(Activity activity, int id) {
        // Looks only at the view's own visibility, not its parents'; an id missing from the
        // activity's layout throws NullPointerException here.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The storefront's centre cover is the issue, with Read and Download and no price buttons once the store's
     *  prices are there (while they are asked for again, no price button shows). */
    private boolean centreOpens(String magId) {
        Activity a = driver.current();
        List<?> prices = PaymentHandler.getInstance(driver::current).getProductInfo(magId);
        // Requiring prices guards against passing while they are asked for again, when the price
        // buttons are hidden anyway.
        return driver.storefront() != null && magId.equals(driver.storefront().getSelectedCoverItem().getMagId())
                && prices != null && !prices.isEmpty()
                && shown(a, R.id.new_storefront_epaper_read_button) && shown(a, R.id.new_storefront_epaper_download_button)
                && !shown(a, R.id.new_storefront_epaper_single_button) && !shown(a, R.id.new_storefront_epaper_subscribe_button)
                && !shown(a, R.id.new_storefront_epaper_pak_button);
    }

    private ProvidersActivity pakLogin(String code, String param, boolean tokenExpired) throws Exception {
        // group_id G2 selects the group with the print subscription the codes belong to.
        ProvidersActivity pak = open(new Intent().putExtra("group_id", "G2"), ProvidersActivity.class);
        driver.runUntil("the provider's login", () -> shown(pak, R.id.providers_login));
        // Expired only after the login screen is shown, so the 403 hits the login call itself.
        if (tokenExpired) AppConfig.getInstance().setAppToken("expired"); // the server answers 403: re-authenticate, resend
        ((EditText) pak.findViewById(R.id.providers_login_code_edit)).setText(code);
        ((EditText) pak.findViewById(R.id.providers_login_code_param_edit)).setText(param);
        pak.loginButtonClicked(null);
        return pak;
    }

    @Test
    public void aPromoCodeIsRefusedOrAcceptedAndOpensTheIssue() throws Exception {
        PaymentHandler handler = PaymentHandler.getInstance(driver::current);
        ((CoverManager) driver.current()).onMagazineProductRequested(cover("1002"), false);
        driver.runUntil("the products", () -> handler.getMagazineProducts("1002") != null);
        Bundle product = new Bundle();
        // The promotion product goes as a nested Bundle under the same key, next to the magazine's
        // external id.
        product.putSerializable("promotion_code_product", handler.getMagazineProducts("1002").getPromoCode());
        product.putString("magazine_id", "M1002");
        Intent intent = new Intent().putExtra("promotion_code_product", product);

        PromotionCodeActivity promo = open(intent, PromotionCodeActivity.class);
        ((EditText) promo.findViewById(R.id.promotions_login_code_edit)).setText("NO-SUCH-CODE");
        // The unknown code must show the error view and never the success view.
        promo.loginButtonClicked(null);
        driver.runUntil("the refusal", () -> shown(promo, R.id.promotions_error_view));
        assertFalse(shown(promo, R.id.promotions_success_view));

        // A fresh screen rather than retyping in the refused one.
        PromotionCodeActivity again = open(intent, PromotionCodeActivity.class);
        ((EditText) again.findViewById(R.id.promotions_login_code_edit)).setText("GIFT-1002");
        again.loginButtonClicked(null);
        driver.runUntil("the success", () -> shown(again, R.id.promotions_success_view));
        // The accepted code unlocks the issue by a synchronization, as a purchase does.
        driver.runUntil("the synchronized issue", () -> DatabaseFacade.wasMagazinePurchased(null, again, "1002"));
    }

    @Test
    public void aPakCodeIsRefusedAcceptedAfterReauthenticationReassignedAndLoggedOut() throws Exception {
        ((CoverManager) driver.current()).showGroupCovers("G2", "Rad Monthly"); // as a tap on the group does
        // Waits for 2001, the group's newest issue, to be the centre cover before the provider
        // screens are opened.
        driver.runUntil("the group's newest issue", () -> "2001".equals(driver.storefront().getSelectedCoverItem().getMagId()));
        ProvidersActivity refused = pakLogin("ABO-0000", "10115", false);
        driver.runUntil("the refusal", () -> shown(refused, R.id.providers_error_view));

        // The accepted login runs with an expired token, so it also covers re-authentication and
        // resend.
        ProvidersActivity accepted = pakLogin("ABO-4711", "10115", true);
        driver.runUntil("the success", () -> shown(accepted, R.id.providers_success_view));
        accepted.closeButtonClicked(null);
        // Both provider screens are closed so the storefront is on top again for centreOpens.
        refused.closeButtonClicked(null);
        driver.runUntil("the group's issue to read on the storefront", () -> centreOpens("2001"));

        // another device (a new user) uses the same code: it is assigned, and reassigned on request
        accepted.getSharedPreferences("MyDataDocument", 0).edit().putString("uuidKey", "another-device").commit();
        String token = AppConfig.getInstance().getAppToken();
        driver.authenticate();
        assertFalse(token.equals(AppConfig.getInstance().getAppToken()));
        ProvidersActivity other = pakLogin("ABO-4711", "10115", false);
        // The error buttons appear because the code is already assigned to the first user.
        driver.runUntil("the code in use", () -> shown(other, R.id.providers_error_button_container));
        other.reassignCodeButtonClicked(null);
        driver.runUntil("the reassignment", () -> shown(other, R.id.providers_success_view));
        other.closeButtonClicked(null);

        // the storefront's account button of a group with a print subscription opens the account page
        driver.runUntil("the issue to read, with the account button", () -> centreOpens("2001") && shown(driver.current(), R.id.new_storefront_pak_button));
        // AppDriver.tap fails unless the button lies wholly on the screen.
        AppDriver.tap(driver.current(), driver.current().findViewById(R.id.new_storefront_pak_button));
        driver.runUntil("the account page", () -> driver.current() instanceof ProvidersActivity);
        ProvidersActivity account = (ProvidersActivity) driver.current();
        // Opened from the storefront without the group_id extra that pakLogin passes.
        assertNull(account.getIntent().getExtras());
        driver.runUntil("the logged-in provider", () -> shown(account, R.id.providers_logout_list));
        assertEquals("Your account", ((TextView) account.findViewById(R.id.providers_title)).getText().toString());
        assertEquals("\n\u2022    Rad Monthly", ((TextView) account.findViewById(R.id.providers_logout_description)).getText().toString());
        account.logoutButtonClicked(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.runUntil("the logout", () -> !shown(account, R.id.providers_logout_list) && shown(account, R.id.providers_list));
        account.closeButtonClicked(null);
        // Logging out locks both of the group's issues again and brings back the code button.
        driver.runUntil("the group's issues for sale again", () -> driver.current() instanceof CoverManager
                && cover("2001").isForSale() && cover("2002").isForSale() && shown(driver.current(), R.id.new_storefront_epaper_pak_button));
        // the account button goes with the group's issues: not on its Website tab nor on the group overview
        CoverManager store = (CoverManager) driver.current();
        AppDriver.tap(store, store.findViewById(R.id.new_storefront_tab_web));
        // The account button belongs to the Epaper tab alone.
        assertFalse(shown(store, R.id.new_storefront_pak_button));
        AppDriver.tap(store, store.findViewById(R.id.new_storefront_tab_epaper));
        assertTrue(shown(store, R.id.new_storefront_pak_button));
        store.backToOverviewButtonClicked(null); // as the side menu's "Back to overview" does
        driver.runUntil("the group overview", () -> shown(store, R.id.new_storefront_group_overview));
        assertFalse(shown(store, R.id.new_storefront_pak_button));

        ((CoverManager) driver.current()).showGroupCovers("G1", "Daily Wheel");
        // Group G1 shows its single-issue buy button but no account button.
        driver.runUntil("no account button for a group without a print subscription", () -> "1002".equals(driver.storefront().getSelectedCoverItem().getMagId())
                && shown(driver.current(), R.id.new_storefront_epaper_single_button) && !shown(driver.current(), R.id.new_storefront_pak_button));
    }
}
