/*
 * STAND-IN for the Google Play store's billing, which is not rebuilt here (stubs/billing; README).
 * It only does what PaymentService asks of a store: it knows the prices of the products in its catalog
 * (catalog.properties), hands out a buy PendingIntent for a pending order, and owns no purchase: an order
 * ends cancelled unless a test's own call (payPendingOrder) marks it paid. No app code calls that method.
 */
package playstore.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public final class PlayStoreBilling {

    /** Extra of the buy intent: the order id. */
    public static final String EXTRA_ORDER_ID = "playstore.billing.ORDER_ID";

    /** A paid order. */
    public static final class Purchase {
        public final String orderId;
        public final String productId;
        /** What the app gave when it started the order. */
        public final String payload;
        /** The store's receipt for the kiosk server. */
        public final String receipt;

        Purchase(String orderId, String productId, String payload) {
            this.orderId = orderId;
            this.productId = productId;
            this.payload = payload;
            this.receipt = "receipt:" + orderId + ":" + productId;
        }
    }

    private static PlayStoreBilling sInstance;

    private final Properties mCatalog = new Properties();
    private final List<Purchase> mOwned = new ArrayList<>();
    private Purchase mPendingOrder;
    private boolean mPendingOrderPaid;

    private PlayStoreBilling() {
        try (InputStream in = PlayStoreBilling.class.getResourceAsStream("catalog.properties")) {
            if (in != null) {
                mCatalog.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            mCatalog.clear();
        }
    }

    public static synchronized PlayStoreBilling getInstance() {
        if (sInstance == null) {
            sInstance = new PlayStoreBilling();
        }
        return sInstance;
    }

    /** @return the localized price, or null for a product the store does not sell */
    public synchronized String getPrice(String productId) {
        return productId == null ? null : mCatalog.getProperty(productId);
    }

    /** @return whether the account owns the product (a paid and not consumed order) */
    public synchronized boolean owns(String productId) {
        for (Purchase p : mOwned) {
            if (p.productId.equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens an order for a product of the catalog and returns the intent of the store's buy screen, or null
     * for an unknown product. A newer order replaces an unfinished one.
     */
    public synchronized PendingIntent getBuyIntent(Context context, String productId, String payload) {
        if (getPrice(productId) == null) {
            return null;
        }
        mPendingOrder = new Purchase("GPA." + UUID.randomUUID(), productId, payload);
        mPendingOrderPaid = false;
        Intent buyScreen = new Intent("playstore.billing.BUY").setPackage(context.getPackageName())
                .putExtra(EXTRA_ORDER_ID, mPendingOrder.orderId);
        return PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** FOR TESTS ONLY: the user pays the open order. @return false if there is none */
    public synchronized boolean payPendingOrder() {
        mPendingOrderPaid = mPendingOrder != null;
        return mPendingOrderPaid;
    }

    /**
     * Ends the open order after its buy screen returned. @return the purchase if it was paid (the account
     * then owns it), else null: the order is cancelled.
     */
    public synchronized Purchase finishOrder() {
        Purchase order = mPendingOrderPaid ? mPendingOrder : null;
        mPendingOrder = null;
        mPendingOrderPaid = false;
        if (order != null) {
            mOwned.add(order);
        }
        return order;
    }

    /** @return the paid, not consumed purchases of the account */
    public synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(mOwned);
    }

    /** Uses up a purchase (a single issue once the kiosk server has it), so the product can be bought again. */
    public synchronized void consume(String orderId) {
        for (int i = mOwned.size() - 1; i >= 0; i--) {
            if (mOwned.get(i).orderId.equals(orderId)) {
                mOwned.remove(i);
            }
        }
    }
}
