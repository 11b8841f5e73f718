/*
 * Shows a magazine's subscription offers and closes itself once a purchase finishes. It reads the
 * cover from the intent, takes the magazine's products and the store's price info from the shared
 * PaymentHandler, and hands both to a SubscriptionAdapter. The purchase receiver is registered for
 * the life of the activity, and store results come back through onActivityResult into the
 * PaymentDispatcher.
 */
package com.zenratra.keosklib.cover.newstorefront;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentBroadcastReceiver;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.payment.ProductInfoResult;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;

import java.util.ArrayList;

/**
 * Lists the store's subscription products of a magazine (extra {@code coverItem}) as buy buttons,
 * or, with {@code only_bought_prices}, the subscriptions the user already holds.
 */
public class SubscriptionActivity extends Activity {

    /**
     * The caller must put a serializable CoverItem under this key, or the list stays empty.
     */
    public static final String EXTRA_COVER_ITEM = "coverItem";
    /**
     * An optional flag that reads as false when it is absent.
     */
    public static final String EXTRA_ONLY_BOUGHT_PRICES = "only_bought_prices";

    /** Closes the screen once a subscription is bought. */
    private final PaymentBroadcastReceiver mPurchaseReceiver = new PaymentBroadcastReceiver() {
        // Any finished purchase closes the screen; the magazine and product it reports are not
        // checked.
        @Override
        protected void onPurchaseFinished(String internalMagazine, String productId) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // A missing extra gives null here, and both lookups below are then skipped.
        CoverItem coverItem = (CoverItem) getIntent().getSerializableExtra(EXTRA_COVER_ITEM);
        boolean onlyBought = getIntent().getBooleanExtra(EXTRA_ONLY_BOUGHT_PRICES, false);

        // Products loaded earlier through the storefront are read back by the magazine id; if none
        // were loaded, no adapter is set and the list stays empty.
        PaymentHandler paymentHandler = PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
            @Override
            public Activity getActivity() {
                return SubscriptionActivity.this;
            }
        });
        MagazineProductsApiCall.MagazineProductsResponse products = coverItem != null
                ? paymentHandler.getMagazineProducts(coverItem.getMagId()) : null;
        ArrayList<ProductInfoResult> productInfos = coverItem != null
                ? paymentHandler.getProductInfo(coverItem.getMagId()) : null;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.subscription_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without the magazine's products and the store's prices there is nothing to offer.
        if (products != null && products.getProducts() != null && productInfos != null) {
            recyclerView.setAdapter(new SubscriptionAdapter(coverItem, this, products, productInfos, onlyBought));
        }

        // Registered here and removed in onDestroy, so the receiver lives exactly as long as the
        // activity.
        IntentFilter filter = new IntentFilter(
                Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString());
        PaymentDispatcher.registerBroadcastReceiver(this, mPurchaseReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        PaymentDispatcher.unregisterBroadcastReceiver(this, mPurchaseReceiver);
        super.onDestroy();
    }

    /**
     * The store's buy screen was started from here, so its result comes back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaymentDispatcher.handlePurchaseIntentResult(this, requestCode, resultCode, data);
    }

    /**
     * Takes the clicked View, which is the form a handler named in a layout's onClick attribute
     * needs.
     */
    public void closeButtonClicked(View v) {
        finish();
    }
}
