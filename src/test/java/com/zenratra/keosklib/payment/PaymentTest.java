package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.AppDriver;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.cover.newstorefront.SubscriptionActivity;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.database.DatabaseFacade;

import playstore.billing.PlayStoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying, subscription prices and restore: the app against the store stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private AppDriver driver;
    private String purchaseResult;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().launch(AppDriver.launcherIntent());
        driver.runUntil("the storefront's covers", () -> cover("2001") != null);
        PaymentDispatcher.registerBroadcastReceiver(driver.current(), new PaymentBroadcastReceiver() {
            @Override protected void onPurchaseFinished(String magazineId, String productId) { purchaseResult = "bought " + magazineId; }
            @Override protected void onPurchaseFailed(boolean cancelled, boolean alreadyBought, String message) {
                purchaseResult = cancelled ? "cancelled" : "failed " + message;
            }
        }, new IntentFilter(Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString()));
    }

    private CoverItem cover(String magId) {
        if (!(driver.current() instanceof CoverManager)) return null;
        NewStorefrontFragment storefront = (NewStorefrontFragment) ((CoverManager) driver.current())
                .getSupportFragmentManager().findFragmentByTag("CurrentFragment");
        return storefront == null ? null : storefront.getCoverItemList().getCoverForMagID(magId);
    }

    /** The subscription screen of an issue, once the storefront has its products and the store's prices. */
    private SubscriptionActivity subscriptionScreen(String magId) throws Exception {
        PaymentHandler handler = PaymentHandler.getInstance(driver::current);
        ((CoverManager) driver.current()).onMagazineProductRequested(cover(magId), false);
        driver.runUntil("the store's prices", () -> handler.getProductInfo(magId) != null && handler.getProductInfo(magId).size() > 1);
        driver.current().startActivity(new Intent(driver.current(), SubscriptionActivity.class).putExtra("coverItem", cover(magId)));
        driver.runUntil("the subscription screen", () -> driver.current() instanceof SubscriptionActivity);
        return (SubscriptionActivity) driver.current();
    }

    /** Buys as a price button does; the test pays the store's buy screen or not, then it returns to the app. */
    private String buy(CoverItem cover, String productId, int subscriptionId, Constants.PurchaseType type, boolean pay) throws Exception {
        Activity activity = driver.current();
        PaymentHandler.getInstance(() -> activity).startPurchase(cover.getMagId(), cover.getMagazineExternalId(), productId,
                cover.getTitle(), subscriptionId, cover.getOwnerId(), type);
        return storeBuyScreen(activity, pay);
    }

    /** The store's buy screen, started by the app for a result: the test pays or not, then it returns. */
    private String storeBuyScreen(Activity activity, boolean pay) throws Exception {
        purchaseResult = null;
        Object before = shadowOf(activity).getLastIntentSenderRequest();
        driver.runUntil("the store's buy screen", () -> shadowOf(activity).getLastIntentSenderRequest() != before);
        assertEquals(Constants.PURCHASE_INTENT_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        if (pay) assertTrue(PlayStoreBilling.getInstance().payPendingOrder());
        shadowOf(activity).callOnActivityResult(Constants.PURCHASE_INTENT_REQUEST_CODE, Activity.RESULT_OK, null);
        driver.runUntil("the purchase's end", () -> purchaseResult != null);
        return purchaseResult;
    }

    @Test
    public void anIssueStaysForSaleUnlessTheStoreIsPaidThenItIsUnlockedAndRegistered() throws Exception {
        String product = "com.dordatix.elektrorad.issue.m1002";
        assertEquals("cancelled", buy(cover("1002"), product, 0, Constants.PurchaseType.SINGLE_ISSUE, false));
        assertFalse(DatabaseFacade.wasMagazinePurchased(null, driver.current(), "1002"));
        assertTrue(cover("1002").isForSale());

        assertEquals("bought 1002", buy(cover("1002"), product, 0, Constants.PurchaseType.SINGLE_ISSUE, true));
        assertTrue(DatabaseFacade.wasPurchaseRegistered(null, driver.current(), "1002"));
        driver.runUntil("the storefront unlocks it", () -> !cover("1002").isForSale());
        // the server has it too: a database without it gets it back by synchronization
        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(null, driver.current());
        PaymentDispatcher.synchronizePurchases(driver.current());
        driver.runUntil("the synchronized purchase", () -> DatabaseFacade.wasMagazinePurchased(null, driver.current(), "1002"));
    }

    @Test
    public void subscriptionsShowTheStorePricesAndARestoreBringsABoughtOneBack() throws Exception {
        SubscriptionActivity screen = subscriptionScreen("2001");
        RecyclerView list = screen.findViewById(R.id.subscription_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("P7D free, then Monthly for 9,99 €", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Yearly for 89,99 €", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals("bought 2001", storeBuyScreen(screen, true));
        assertTrue(screen.isFinishing());
        driver.runUntil("the synchronized subscription", () -> !DatabaseFacade.getSubscriptions(driver.current()).isEmpty());

        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(null, driver.current());
        assertTrue(DatabaseFacade.getSubscriptions(driver.current()).isEmpty());
        PaymentDispatcher.restorePurchases(driver.current());
        driver.runUntil("the restored subscription", () -> !DatabaseFacade.getSubscriptions(driver.current()).isEmpty());
        assertEquals(55, DatabaseFacade.getSubscriptions(driver.current()).get(0).getPriceID().intValue());
    }
}
