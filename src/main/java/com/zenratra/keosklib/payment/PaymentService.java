/*
 * Runs each payment request that arrives as a started-service action and reports every outcome as
 * a local broadcast rather than a return value. Store work (prices, buy intents, finishing and
 * consuming orders, owned purchases) goes through the shared PlayStoreBilling instance taken in
 * onCreate. Server work goes through API calls run on the thread pool, whose listeners continue
 * the chain. Each chain step takes a Done callback that receives null on success or an error
 * message, so registering, fetching and checksum reading happen strictly one after another. A paid
 * order is registered, stored and followed by a full purchase synchronization; a restore registers
 * every owned purchase in turn before fetching.
 */
package com.zenratra.keosklib.payment;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.overview.AppChecksumApiCall;
import com.zenratra.keosklib.serverapi.payment.GetPurchasesApiCall;
import com.zenratra.keosklib.serverapi.payment.RegisterPurchaseApiCall;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import playstore.billing.PlayStoreBilling;

/**
 * The {@code PaymentService} handles the {@link Constants.PaymentServiceActions} sent by
 * {@link PaymentDispatcher}: prices and purchases through the store (Google Play), registration and
 * synchronization of purchases with the kiosk server, and storage through {@link DatabaseFacade}.
 * It answers with the {@link Constants.PaymentResponseActions} as local broadcasts.
 */
public class PaymentService extends Service {

    private static final String LOG_TAG = "PaymentService";

    /** Extra of GET_PRODUCT_INFO: an ArrayList of {@link ProductInfoQuery}. */
    static final String EXTRA_PRODUCT_INFO_QUERIES = "PRODUCT_INFO_QUERIES";

    /** Resends of a server call after re-authentication. */
    private static final int MAX_RESENDS = 3;

    /**
     * A product whose store information is wanted, with the magazine it was asked for.
     */
    public static class ProductInfoQuery implements Serializable {
        /**
         * Every field is a String or an enum, so an ArrayList of queries can travel as a
         * Serializable extra in the GET_PRODUCT_INFO intent.
         */
        public final String magazineId;
        public final String magazineExternalId;
        public final String productId;
        public final Constants.PurchaseType purchaseType;

        public ProductInfoQuery(String magazineId, String magazineExternalId, String productId,
                Constants.PurchaseType purchaseType) {
            this.magazineId = magazineId;
            this.magazineExternalId = magazineExternalId;
            this.productId = productId;
            this.purchaseType = purchaseType;
        }
    }

    /** Called when a chain of server calls has ended; errorMessage null on success. */
    private interface Done {
        void done(String errorMessage);
    }

    /**
     * Set in onCreate, which Android runs before any onStartCommand, so the action handlers use it
     * without a null check.
     */
    private PlayStoreBilling mStore;

    @Override
    public void onCreate() {
        super.onCreate();
        mStore = PlayStoreBilling.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused, and callers reach it through startService in
        // PaymentDispatcher.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action. Because equals is called on each constant, a null
        // action matches no branch and nothing runs.
        String action = intent != null ? intent.getAction() : null;
        if (Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES.getActionString().equals(action)) {
            synchronizePurchases(true);
        } else if (Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES_WITHOUT_CHECKSUM_CHECK
                .getActionString().equals(action)) {
            synchronizePurchases(false);
        } else if (Constants.PaymentServiceActions.GET_PRODUCT_INFO.getActionString().equals(action)) {
            getProductInfo(intent);
        } else if (Constants.PaymentServiceActions.START_PURCHASE.getActionString().equals(action)) {
            startPurchase(intent);
        } else if (Constants.PaymentServiceActions.HANDLE_PURCHASE_INTENT_RESULT.getActionString()
                .equals(action)) {
            // The result extras are not read here; the outcome comes from the store's finishOrder.
            handlePurchaseIntentResult();
        } else if (Constants.PaymentServiceActions.START_RESTORE.getActionString().equals(action)) {
            restorePurchases();
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted to redo the
        // action.
        return START_NOT_STICKY;
    }

    /**
     * Fetches the purchases; with the checksum check the app checksum's creation date is then read again, so that
     * the cover lists cached before the purchases changed are downloaded anew once the finish is reported.
     */
    private void synchronizePurchases(final boolean checksumCheck) {
        // STARTED goes out at once, before the server fetch returns.
        broadcast(new Intent(
                Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_STARTED.getActionString()));
        fetchPurchases(0, errorMessage -> {
            Intent finished = new Intent(
                    Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED.getActionString());
            // An error is only attached as an extra, and the finish broadcast is sent in every
            // case, so receivers must look for the error extra themselves.
            if (errorMessage != null) {
                finished.putExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE
                        .getExtraString(), errorMessage);
            }
            if (!checksumCheck) {
                broadcast(finished);
                return;
            }
            // The checksum result is ignored. Finished, aborted or asking to be resent, each path
            // sends the same finish intent, so a checksum failure never blocks or changes the
            // report.
            AppChecksumApiCall checksumApiCall = new AppChecksumApiCall(this);
            checksumApiCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<Long>() {
                @Override
                public void onCallFinished(String requestTag, Long creationDate, int statusCode) {
                    broadcast(finished);
                }

                @Override
                public void onCallAborted(String requestTag, boolean criticalError, int statusCode,
                        String errorMessage) {
                    broadcast(finished);
                }

                @Override
                public void onCallNeedsToBeSentAgain(String requestTag) {
                    broadcast(finished);
                }
            });
            checksumApiCall.executeOnThreadPool();
        });
    }

    @SuppressWarnings("unchecked")
    private void getProductInfo(Intent intent) {
        // The cast is unchecked because getSerializableExtra returns a plain Serializable;
        // PaymentDispatcher puts an ArrayList<ProductInfoQuery> under this key.
        ArrayList<ProductInfoQuery> queries =
                (ArrayList<ProductInfoQuery>) intent.getSerializableExtra(EXTRA_PRODUCT_INFO_QUERIES);
        Intent answer = new Intent(
                Constants.PaymentResponseActions.PRODUCT_INFOS_RETRIEVED.getActionString());
        // Even without queries, the receiver still gets PRODUCT_INFOS_RETRIEVED, carrying only the
        // error extra and neither result collection.
        if (queries == null) {
            answer.putExtra(Constants.ProductInfoExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(),
                    "No products to query.");
            broadcast(answer);
            return;
        }
        ArrayList<ProductInfoResult> results = new ArrayList<>();
        // A set, so a product queried for several magazines is reported invalid only once. Results
        // keep one entry per valid query, duplicates included.
        HashSet<String> invalidProducts = new HashSet<>();
        for (ProductInfoQuery query : queries) {
            // A null price marks a product the store does not know. Example: product a with price
            // "1.99" and product b with null give one result for a and invalidProducts {b}.
            String price = mStore.getPrice(query.productId);
            if (price == null) {
                invalidProducts.add(query.productId);
            } else {
                // A query without a magazine id still gets a result, tagged with
                // MAGAZINE_ID_NOT_FOUND.
                String magazineId = query.magazineId != null ? query.magazineId
                        : Constants.MAGAZINE_ID_NOT_FOUND;
                results.add(new ProductInfoResult(magazineId,
                        new ProductInfoResult.ProductInfo(query.productId, price)));
            }
        }
        answer.putExtra(Constants.ProductInfoExtras.PRODUCT_INFO_RESULTS_ARRAYLIST.getExtraString(),
                results);
        answer.putExtra(Constants.ProductInfoExtras.INVALID_PRODUCTS_SET.getExtraString(),
                invalidProducts);
        broadcast(answer);
    }

    private void startPurchase(Intent intent) {
        String productId = intent.getStringExtra(
                Constants.PaymentServiceExtras.PRODUCT_ID.getExtraString());
        Constants.PurchaseType type = (Constants.PurchaseType) intent.getSerializableExtra(
                Constants.PaymentServiceExtras.PURCHASE_TYPE.getExtraString());
        // A subscription the store already owns is not bought again; the finish broadcast carries
        // ALREADY_BOUGHT=true instead of a buy intent. Single issues are not checked here.
        if (type == Constants.PurchaseType.SUBSCRIPTION && mStore.owns(productId)) {
            broadcastPurchaseFinished(Constants.PurchaseFinishedExtras.ALREADY_BOUGHT, null);
            return;
        }
        // What the purchase is for travels with the store's order and comes back with the result.
        JSONObject payload = new JSONObject();
        try {
            // Missing int extras default to 0. A null id makes JSONObject.put remove the key
            // rather than store it, so later optString lookups fall back to their defaults.
            payload.put("magazine_id", intent.getStringExtra(
                    Constants.PaymentServiceExtras.MAGAZINE_ID.getExtraString()));
            payload.put("magazine_external_id", intent.getStringExtra(
                    Constants.PaymentServiceExtras.EXTERNAL_MAGAZINE_ID.getExtraString()));
            payload.put("subscription_id", intent.getIntExtra(
                    Constants.PaymentServiceExtras.SUBSCRIPTION_ID.getExtraString(), 0));
            payload.put("owner_id", intent.getIntExtra(
                    Constants.PaymentServiceExtras.OWNER_ID.getExtraString(), 0));
            payload.put("type", type != null ? type.name() : null);
        } catch (JSONException e) {
            // A JSON failure is only logged; the purchase goes on with whatever the payload
            // already holds.
            Log.e(LOG_TAG, "payload", e);
        }
        PendingIntent buyIntent = mStore.getBuyIntent(this, productId, payload.toString());
        // A null buy intent ends the purchase as failed, naming the product id.
        if (buyIntent == null) {
            broadcastPurchaseFinished(Constants.PurchaseFinishedExtras.FAILED_WITH_ERROR_MESSAGE,
                    "Unknown product: " + productId);
            return;
        }
        // A Service has no startActivityForResult, so the PendingIntent and
        // PURCHASE_INTENT_REQUEST_CODE go to the receiver to launch.
        // PaymentDispatcher.handlePurchaseIntentResult passes on only results with that request
        // code.
        Intent answer = new Intent(
                Constants.PaymentResponseActions.PURCHASE_INTENT_RECEIVED.getActionString());
        answer.putExtra(Constants.PurchaseIntentReceivedExtras.PURCHASE_INTENT.getExtraString(),
                buyIntent);
        answer.putExtra(Constants.PurchaseIntentReceivedExtras.REQUEST_CODE.getExtraString(),
                Constants.PURCHASE_INTENT_REQUEST_CODE);
        broadcast(answer);
    }

    /**
     * The store decides whether the order was paid; a paid one is registered with the kiosk server
     * and stored, anything else ends cancelled.
     */
    private void handlePurchaseIntentResult() {
        // A null order counts as cancelled, whatever result code the activity returned.
        final PlayStoreBilling.Purchase purchase = mStore.finishOrder();
        if (purchase == null) {
            broadcastPurchaseFinished(Constants.PurchaseFinishedExtras.PURCHASE_CANCELLED, null);
            return;
        }
        // Registration starts with zero resends; any error ends the purchase as
        // FAILED_WITH_ERROR_MESSAGE, and no synchronization follows.
        registerPurchase(purchase, 0, errorMessage -> {
            if (errorMessage != null) {
                broadcastPurchaseFinished(Constants.PurchaseFinishedExtras.FAILED_WITH_ERROR_MESSAGE,
                        errorMessage);
                return;
            }
            JSONObject payload = payload(purchase);
            Intent finished = new Intent(
                    Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString());
            finished.putExtra(Constants.PurchaseFinishedExtras.PRODUCT_ID.getExtraString(),
                    purchase.productId);
            finished.putExtra(Constants.PurchaseFinishedExtras.MAGAZINE_ID.getExtraString(),
                    payload.optString("magazine_id", Constants.MAGAZINE_ID_NOT_FOUND));
            broadcast(finished);
            // optString and optInt default to "" and 0, so missing ids reach the statistics as ""
            // and "0".
            Statistics.getInstance().magazineBuyEvent(this, payload.optString("magazine_id"),
                    String.valueOf(payload.optInt("owner_id")), String.valueOf(payload.optInt("subscription_id")));
            // subscriptions and the issues they open come from the server
            synchronizePurchases(true);
        });
    }

    private void restorePurchases() {
        broadcast(new Intent(Constants.PaymentResponseActions.RESTORE_STARTED.getActionString()));
        // Owned store purchases are registered one by one first. The fetch runs afterwards even if
        // a registration failed, so the database is still refreshed from the server.
        registerAll(mStore.getOwnedPurchases(), 0, registerError -> fetchPurchases(0, errorMessage -> {
            Intent finished = new Intent(
                    Constants.PaymentResponseActions.RESTORE_FINISHED.getActionString());
            // A registration error wins over a fetch error when both occur; either way,
            // HAS_PURCHASES is left out.
            if (registerError != null || errorMessage != null) {
                finished.putExtra(Constants.RestoreFinishedExtras.FAILED_WITH_ERROR_MESSAGE
                        .getExtraString(), registerError != null ? registerError : errorMessage);
            } else {
                // HAS_PURCHASES is true when at least one purchase or subscription is stored after
                // the fetch.
                List<?> purchases = DatabaseFacade.getPurchases(null, this);
                boolean hasPurchases = (purchases != null && !purchases.isEmpty())
                        || !DatabaseFacade.getSubscriptions(this).isEmpty();
                finished.putExtra(Constants.RestoreFinishedExtras.HAS_PURCHASES.getExtraString(),
                        hasPurchases);
            }
            broadcast(finished);
        }));
    }

    /**
     * Walks the list by recursion through the callbacks rather than a loop, because each
     * registration ends asynchronously. The first error stops the walk and goes to done; an empty
     * list calls done(null) at once. Example: with three purchases and the second failing, the
     * first is registered, the third is never tried, and the second's error is reported.
     */
    private void registerAll(final List<PlayStoreBilling.Purchase> purchases, final int index,
            final Done done) {
        if (index >= purchases.size()) {
            done.done(null);
            return;
        }
        registerPurchase(purchases.get(index), 0, errorMessage -> {
            if (errorMessage != null) {
                done.done(errorMessage);
            } else {
                registerAll(purchases, index + 1, done);
            }
        });
    }

    /**
     * Registers a paid store purchase with the kiosk server. A single issue is then stored as a
     * registered purchase and used up in the store; if the server refuses it, it is stored
     * unregistered (to be restored later).
     */
    private void registerPurchase(final PlayStoreBilling.Purchase purchase, final int resends,
            final Done done) {
        // Everything except product, order and receipt comes from the payload. An unreadable
        // payload yields a null magazine id, subscription 0 and singleIssue true.
        final JSONObject payload = payload(purchase);
        final String magazineId = payload.optString("magazine_id", null);
        final int subscriptionId = payload.optInt("subscription_id", 0);
        // Anything not marked SUBSCRIPTION counts as a single issue, including a missing type
        // (optString gives "").
        final boolean singleIssue = !Constants.PurchaseType.SUBSCRIPTION.name()
                .equals(payload.optString("type"));
        // Price read from the store at registration time and stored with the purchase row.
        final String price = mStore.getPrice(purchase.productId);
        RegisterPurchaseApiCall call = new RegisterPurchaseApiCall(this, purchase.productId,
                payload.optString("magazine_external_id", null), subscriptionId, purchase.orderId,
                purchase.receipt);
        call.setListener(new AbstractGenericAPICall.GenericApiCallListener<Void>() {
            @Override
            public void onCallFinished(String requestTag, Void result, int statusCode) {
                // Only a single issue with a known magazine is stored and consumed. Subscriptions
                // are left for fetchPurchases to bring from the server, and the row is written
                // before the store consumes the order.
                if (singleIssue && magazineId != null) {
                    DatabaseFacade.addPurchase(null, PaymentService.this, price, subscriptionId,
                            true, purchase.orderId, purchase.receipt, magazineId);
                    mStore.consume(purchase.orderId);
                }
                done.done(null);
            }

            @Override
            public void onCallAborted(String requestTag, boolean criticalError, int statusCode,
                    String errorMessage) {
                // On refusal, the issue is still stored, but with the registered flag false, and
                // it is not consumed in the store.
                if (singleIssue && magazineId != null) {
                    DatabaseFacade.addPurchase(null, PaymentService.this, price, subscriptionId,
                            false, purchase.orderId, purchase.receipt, magazineId);
                }
                // Without a message, the status becomes the error: a 500 gives "HTTP 500".
                done.done(errorMessage != null ? errorMessage : "HTTP " + statusCode);
            }

            @Override
            public void onCallNeedsToBeSentAgain(String requestTag) {
                // Allows up to three resends (four requests in all), passing the same done on. A
                // resend request from the fourth becomes a critical abort with status 0, reported
                // as "HTTP 0".
                if (resends < MAX_RESENDS) {
                    registerPurchase(purchase, resends + 1, done);
                } else {
                    onCallAborted(requestTag, true, 0, null);
                }
            }
        });
        call.executeOnThreadPool();
    }

    /**
     * Fetches the user's purchases and subscriptions from the kiosk server and replaces the
     * registered ones in the database with them.
     */
    private void fetchPurchases(final int resends, final Done done) {
        GetPurchasesApiCall call = new GetPurchasesApiCall(this);
        call.setListener(new AbstractGenericAPICall.GenericApiCallListener<
                GetPurchasesApiCall.PurchasesResponse>() {
            @Override
            public void onCallFinished(String requestTag,
                    GetPurchasesApiCall.PurchasesResponse result, int statusCode) {
                // A finished call without a parsed result counts as a failure and is reported with
                // its status code.
                if (result == null) {
                    done.done("HTTP " + statusCode);
                    return;
                }
                DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
                // The delete runs before the adds, so the server's list replaces the rows this
                // delete removes instead of piling onto them.
                DatabaseFacade.deleteRegisteredPurchasesForActiveUser(response, PaymentService.this);
                for (GetPurchasesApiCall.Purchase purchase : result.getPurchases()) {
                    // Server purchases come with no price, subscription, order or receipt; they
                    // are stored as registered with "", 0 and nulls.
                    DatabaseFacade.addPurchase(response, PaymentService.this, "", 0, true, null,
                            null, purchase.getMag_id());
                }
                for (GetPurchasesApiCall.Subscription subscription : result.getSubscriptions()) {
                    DatabaseFacade.addSubscription(PaymentService.this, response, subscription);
                }
                done.done(null);
            }

            @Override
            public void onCallAborted(String requestTag, boolean criticalError, int statusCode,
                    String errorMessage) {
                done.done(errorMessage != null ? errorMessage : "HTTP " + statusCode);
            }

            @Override
            public void onCallNeedsToBeSentAgain(String requestTag) {
                // Same resend limit as registerPurchase: three resends, then "HTTP 0".
                if (resends < MAX_RESENDS) {
                    fetchPurchases(resends + 1, done);
                } else {
                    onCallAborted(requestTag, true, 0, null);
                }
            }
        });
        call.executeOnThreadPool();
    }

    /**
     * Never returns null: a null or malformed payload string gives an empty object, so callers'
     * opt lookups fall back to their defaults.
     */
    private static JSONObject payload(PlayStoreBilling.Purchase purchase) {
        try {
            return new JSONObject(purchase.payload);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private void broadcastPurchaseFinished(Constants.PurchaseFinishedExtras extra,
            String errorMessage) {
        Intent finished = new Intent(
                Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString());
        // Only the error variant carries a string; every other outcome, such as ALREADY_BOUGHT or
        // PURCHASE_CANCELLED, is sent as the flag true.
        if (extra == Constants.PurchaseFinishedExtras.FAILED_WITH_ERROR_MESSAGE) {
            finished.putExtra(extra.getExtraString(), errorMessage);
        } else {
            finished.putExtra(extra.getExtraString(), true);
        }
        broadcast(finished);
    }

    private void broadcast(Intent intent) {
        // Receivers registered through PaymentDispatcher.registerBroadcastReceiver use the same
        // LocalBroadcastManager, so they get these intents.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
