package com.zenratra.keosklib.payment;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The {@code PaymentBroadcastReceiver} receives the broadcast messages sent from the
 * {@link PaymentService} and passes them to callbacks that subclasses can override.
 */

public class PaymentBroadcastReceiver extends BroadcastReceiver {

    /**
     * Actions are compared by string in a fixed chain. An action that matches none of them is
     * ignored without any callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Constants.PaymentResponseActions.PAYMENT_SYSTEM_USER_ID_RECEIVED.getActionString()
                .equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String errorMessage = extras.getString(
                        Constants.PaymentSystemUserIDExtras.FAILED_WITH_ERROR_MESSAGE
                                .getExtraString());
                // An error message takes precedence, so the user ID is not read when the response
                // also reports a failure.
                if (errorMessage != null) {
                    onPaymentSystemUserIDRetrievalFailed(errorMessage);
                } else {
                    // This may be null if the sender put no ID. The null is passed on unchanged.
                    String paymentSystemUserID = extras.getString(
                            Constants.PaymentSystemUserIDExtras.PAYMENT_SYSTEM_USER_ID
                                    .getExtraString());
                    onPaymentSystemUserIDRetrievalFinished(paymentSystemUserID);
                }
            } else {
                onPaymentSystemUserIDRetrievalFailed("Intent extras bundle is missing.");
            }
        } else if (Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_STARTED.getActionString()
                .equals(intent.getAction())) {
            onPurchaseSynchronizationStarted();
        } else if (Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED.getActionString()
                .equals(intent.getAction())) {
            // Without extras, synchronization is reported as finished rather than failed.
            String failed = null;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The key is looked up through BillingSupportedExtras. Its string equals
                // SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE, so the lookup is
                // equivalent.
                failed = extras.getString(
                        Constants.BillingSupportedExtras.FAILED_WITH_ERROR_MESSAGE
                                .getExtraString());
            }

            if (failed != null) {
                onPurchaseSynchronizationFailed(failed);
            } else {
                onPurchaseSynchronizationFinished();
            }
        } else if (Constants.PaymentResponseActions.PRODUCT_INFOS_RETRIEVED.getActionString()
                .equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String errorMessage = extras.getString(
                        Constants.ProductInfoExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString());
                if (errorMessage != null) {
                    onProductInfosRetrievalFailed(errorMessage);
                } else {
                    // The cast relies on the sender having put a Serializable ArrayList. Either
                    // value may be null if it is absent.
                    @SuppressWarnings("unchecked") ArrayList<ProductInfoResult> productInfos
                            = (ArrayList<ProductInfoResult>) extras.getSerializable(
                                    Constants.ProductInfoExtras.PRODUCT_INFO_RESULTS_ARRAYLIST
                                            .getExtraString());
                    // A HashSet is required. A Set of any other class put as Serializable would
                    // throw ClassCastException here.
                    @SuppressWarnings("unchecked") HashSet<String> invalidProductIDs
                            = (HashSet<String>) extras.getSerializable(Constants.ProductInfoExtras.
                                    INVALID_PRODUCTS_SET.getExtraString());
                    onProductInfosRetrievalFinished(productInfos, invalidProductIDs);
                }
            } else {
                onProductInfosRetrievalFailed("Intent extras bundle is missing.");
            }
        } else if (Constants.PaymentResponseActions.PURCHASE_INTENT_RECEIVED.getActionString()
                .equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // If the extras are null, no callback fires at all, unlike the other branches. A
            // missing request code arrives as 0.
            if (extras != null) {
                onPurchaseIntentReceived((PendingIntent) extras.getParcelable(
                        Constants.PurchaseIntentReceivedExtras.PURCHASE_INTENT.getExtraString()),
                        extras.getInt(
                                Constants.PurchaseIntentReceivedExtras.REQUEST_CODE.getExtraString())
                );
            }
        } else if (Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString()
                .equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                String errorMessage = extras.getString(
                        Constants.PurchaseFinishedExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString());
                boolean purchaseCancelled = extras.getBoolean(
                        Constants.PurchaseFinishedExtras.PURCHASE_CANCELLED.getExtraString(), false);
                boolean alreadyBought = extras.getBoolean(
                        Constants.PurchaseFinishedExtras.ALREADY_BOUGHT.getExtraString(), false);
                // The order is fixed: already bought wins over an error message, which wins over
                // cancellation. Only when none of them apply is the purchase reported as
                // successful.
                if (alreadyBought) {
                    onPurchaseFailed(false, true, null);
                } else if (errorMessage != null) {
                    onPurchaseFailed(false, false, errorMessage);
                } else if (purchaseCancelled) {
                    onPurchaseFailed(true, false, null);
                } else {
                    String productId = extras.getString(
                            Constants.PurchaseFinishedExtras.PRODUCT_ID.getExtraString());
                    String magazineId = extras.getString(
                            Constants.PurchaseFinishedExtras.MAGAZINE_ID.getExtraString());
                    onPurchaseFinished(magazineId, productId);

                }
            } else {
                onPurchaseFailed(false, false, "Intent extras bundle is missing.");
            }
        } else if (Constants.PaymentResponseActions.RESTORE_STARTED.getActionString()
                .equals(intent.getAction())) {
            onRestoreStarted();
        } else if (Constants.PaymentResponseActions.RESTORE_FINISHED.getActionString()
                .equals(intent.getAction())) {
            // An error message wins over HAS_PURCHASES. Missing extras are reported as a failure.
            Bundle extras = intent.getExtras();
            String failed = null;
            if (extras != null) {
                failed = extras.getString(
                        Constants.RestoreFinishedExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString());
            }
            if (failed != null) {
                onRestoreFailed(failed);
            } else if (extras != null) {
                boolean hasPurchases =
                        extras.getBoolean(Constants.RestoreFinishedExtras.HAS_PURCHASES
                                .getExtraString());
                onRestoreFinished(hasPurchases);
            } else {
                onRestoreFailed("Intent extras bundle is missing.");
            }
        }
    }

    /**
     * Sent  when retrieving the payment system specific user ID failed.
     *
     * @param errorMessage the error message.
     * @see Constants.PaymentSystemUserIDExtras#FAILED_WITH_ERROR_MESSAGE
     */
    protected void onPaymentSystemUserIDRetrievalFailed(String errorMessage) {
    }

    /**
     * Sent  when the payment system specific user ID has been retrieved.
     *
     * @param paymentSystemUserID the retrieve payment system specific user ID
     * @see Constants.PaymentSystemUserIDExtras#PAYMENT_SYSTEM_USER_ID
     */
    protected void onPaymentSystemUserIDRetrievalFinished(String paymentSystemUserID) {
    }

    /**
     * Started synchronization of purchases.
     */
    protected void onPurchaseSynchronizationStarted() {

    }

    /**
     * Finished synchronization of purchases.
     */
    protected void onPurchaseSynchronizationFinished() {

    }

    /**
     * This is called with the error message when synchronization finished with
     * FAILED_WITH_ERROR_MESSAGE set. The default does nothing.
     */
    protected void onPurchaseSynchronizationFailed(String errorMessage) {

    }

    /**
     * Sent when the product info has been retrieved.
     *
     * @param productInfoResults List of {@link ProductInfoResult}
     * @param invalidProductIds  A {@code Set<String>} of String with the invalid Product IDs.
     * @see Constants.ProductInfoExtras#PRODUCT_INFO_RESULTS_ARRAYLIST
     * @see Constants.PaymentServiceActions#GET_PRODUCT_INFO
     */
    protected void onProductInfosRetrievalFinished(ArrayList<ProductInfoResult> productInfoResults,
            HashSet<String> invalidProductIds) {

    }

    /**
     * Retrieving of product infos failed path.
     *
     * @param errorMessage the error message.
     * @see Constants.ProductInfoExtras#FAILED_WITH_ERROR_MESSAGE
     * @see Constants.PaymentServiceActions#GET_PRODUCT_INFO
     */
    protected void onProductInfosRetrievalFailed(String errorMessage) {

    }

    /**
     * Sent when a PendingIntent has been retrieved so that a buy intent can be started.
     *
     * @param purchaseIntent the PendingIntent, which can be started with {@link Activity#startIntentSenderForResult(IntentSender, int, Intent, int, int, int)}
     * @param requestCode    the request code to use in {@link Activity#startIntentSenderForResult(IntentSender, int, Intent, int, int, int)} as requestCode parameter
     */
    protected void onPurchaseIntentReceived(PendingIntent purchaseIntent, int requestCode) {

    }

    /**
     * Sent when the purchase process has finished.
     *
     * @param internalMagazine The magazine ID of the new purchase.
     * @param productId        The product ID of the new purchase.
     */
    protected void onPurchaseFinished(String internalMagazine, String productId) {
    }

    /**
     * Sent when the purchase process has finished with error flag or user cancels.
     *
     * @param isCancelled    {@code true} if the purchasing process has been cancelled by the user
     * @param alreadyBought  whether the purchase failed because the user has already bought the product
     * @param errorMessage   the error message.
     */
    protected void onPurchaseFailed(boolean isCancelled, boolean alreadyBought,
            String errorMessage) {
    }

    /**
     * Sent when restore process has started
     */
    protected void onRestoreStarted() {

    }

    /**
     * Sent when restore process has finished.
     *
     * @param hasPurchases if user restored successfully any purchases
     * @see Constants.RestoreFinishedExtras#HAS_PURCHASES
     * @see Constants.PaymentServiceActions#START_RESTORE
     */
    protected void onRestoreFinished(boolean hasPurchases) {
    }

    /**
     * Sent when restore process failed with error.
     *
     * @param errorMessage the error message.
     * @see Constants.RestoreFinishedExtras#FAILED_WITH_ERROR_MESSAGE
     * @see Constants.PaymentServiceActions#START_RESTORE
     */
    protected void onRestoreFailed(String errorMessage) {
    }
}
