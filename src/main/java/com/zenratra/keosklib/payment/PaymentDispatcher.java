package com.zenratra.keosklib.payment;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The {@code PaymentDispatcher} sends the {@link Constants.PaymentServiceActions} to the
 * {@link PaymentService} and registers the receivers of its {@link Constants.PaymentResponseActions}
 * (local broadcasts of the app).
 */
public final class PaymentDispatcher {

    /**
     * Only static helpers; never instantiated.
     */
    private PaymentDispatcher() {
    }

    /**
     * Unlike the variant without the check, the service also reads the app checksum before it
     * reports SYNCHRONIZE_PURCHASES_FINISHED.
     */
    public static void synchronizePurchases(Context context) {
        send(context, newIntent(context, Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES));
    }

    public static void synchronizePurchasesWithoutChecksumCheck(Context context) {
        send(context, newIntent(context,
                Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES_WITHOUT_CHECKSUM_CHECK));
    }

    /**
     * The service first registers every purchase the store owns and then fetches them from the
     * server; the answers are RESTORE_STARTED and RESTORE_FINISHED.
     */
    public static void restorePurchases(Context context) {
        send(context, newIntent(context, Constants.PaymentServiceActions.START_RESTORE));
    }

    /**
     * Asks the store for the prices of the products; answered with PRODUCT_INFOS_RETRIEVED.
     */
    public static void getProductInformation(Context context,
            ArrayList<PaymentService.ProductInfoQuery> productInfoQueries) {
        Intent intent = newIntent(context, Constants.PaymentServiceActions.GET_PRODUCT_INFO);
        // The list travels as a Serializable extra, which is why ProductInfoQuery is Serializable.
        intent.putExtra(PaymentService.EXTRA_PRODUCT_INFO_QUERIES, productInfoQueries);
        send(context, intent);
    }

    /**
     * Starts the purchase of a product. The parameters are in the order all callers of
     * PaymentHandler.startPurchase pass them: the magazine's external id before the product id.
     */
    public static void startPurchase(Application application, Activity activity, String magazineId,
            String magazineExternalId, String productId, String magazineTitle, int subscriptionId,
            int ownerId, Constants.PurchaseType purchaseType) {
        // The application only names the service component; the request is started through the
        // activity.
        Intent intent = newIntent(application, Constants.PaymentServiceActions.START_PURCHASE);
        intent.putExtra(Constants.PaymentServiceExtras.MAGAZINE_ID.getExtraString(), magazineId);
        intent.putExtra(Constants.PaymentServiceExtras.EXTERNAL_MAGAZINE_ID.getExtraString(),
                magazineExternalId);
        intent.putExtra(Constants.PaymentServiceExtras.PRODUCT_ID.getExtraString(), productId);
        intent.putExtra(Constants.PaymentServiceExtras.MAGAZINE_TITLE.getExtraString(), magazineTitle);
        // Subscription and owner ids are int extras, and the service reads a missing one as 0.
        intent.putExtra(Constants.PaymentServiceExtras.SUBSCRIPTION_ID.getExtraString(), subscriptionId);
        intent.putExtra(Constants.PaymentServiceExtras.OWNER_ID.getExtraString(), ownerId);
        // The enum goes as a Serializable and is read back with getSerializableExtra.
        intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_TYPE.getExtraString(), purchaseType);
        send(activity, intent);
    }

    /**
     * Hands the result of a buy intent started with
     * {@link Constants#PURCHASE_INTENT_REQUEST_CODE} to the service; other results are ignored.
     */
    public static void handlePurchaseIntentResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        // Any onActivityResult can be passed here, because only the buy flow's request code is
        // forwarded.
        if (requestCode != Constants.PURCHASE_INTENT_REQUEST_CODE) {
            return;
        }
        Intent intent = newIntent(activity,
                Constants.PaymentServiceActions.HANDLE_PURCHASE_INTENT_RESULT);
        intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_INTENT_RESULT_REQUEST_CODE
                .getExtraString(), requestCode);
        intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_INTENT_RESULT_CODE.getExtraString(),
                resultCode);
        intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_INTENT_RESULT_DATA.getExtraString(),
                data);
        send(activity, intent);
    }

    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        // Local broadcasts reach only receivers in this app process. Each registration needs a
        // matching unregisterBroadcastReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Unregisters a receiver; one that is not registered is ignored.
     */
    public static void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        // A null receiver is skipped, so this can be called even when registration never happened.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    private static Intent newIntent(Context context, Constants.PaymentServiceActions action) {
        // The explicit intent targets PaymentService, and the action alone selects the branch in
        // onStartCommand; an unknown action does nothing there.
        return new Intent(context, PaymentService.class).setAction(action.getActionString());
    }

    private static void send(Context context, Intent intent) {
        // Every request is a separate startService and ends up as one onStartCommand call.
        context.startService(intent);
    }
}
