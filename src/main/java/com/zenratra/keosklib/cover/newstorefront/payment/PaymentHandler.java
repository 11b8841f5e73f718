package com.zenratra.keosklib.cover.newstorefront.payment;

import android.app.Activity;
import android.content.IntentFilter;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentBroadcastReceiver;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.payment.PaymentResponseHandler;
import com.zenratra.keosklib.payment.PaymentService;
import com.zenratra.keosklib.payment.ProductInfoResult;
import com.zenratra.keosklib.serverapi.pak.PrintAboConnectionMagazineApiCall;
import com.zenratra.keosklib.serverapi.pak.PrintAboConnectionProvidersApiCall;
import com.zenratra.keosklib.serverapi.pak.PrintAboConnectionResponseListener;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.serverapi.promo.PromoCodeActivationApiCall;
import com.zenratra.keosklib.serverapi.promo.PromoCodeResponseListener;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * PaymentHandler organizes product info fetching, ordering and pak/promo code redeeming
 */
public class PaymentHandler {

    private final static String LOG_TAG = PaymentHandler.class.getSimpleName();

    public static final String AUTH_RETRY_PAK_TAG = "pakAuthRetry";
    public static final String AUTH_RETRY_PROMO_TAG = "promoAuthRetry";

    private HashMap<String, PaymentHandlerProductAndInfoObject> mProductAndInfoHashMap;
    private ArrayList<String> mCurrentWorkingProductMagId;

    private PaymentBroadcastReceiver  mPurchaseBroadcastReceiver;
    private PaymentBroadcastReceiver mProductsBroadcastReceiver;
    private int mPendingProductInfoQueries;
    private PaymentHandlerPurchaseListener mListener;

    private PaymentHandlerPrintAboValidationInterface mAboValidationListener;

    private boolean mActionStarted;
    private boolean mCodeReassign;

    private String mPakCode;
    private String mOptionalPakParam;
    private String mPakExtMagId;
    private String mPakProviderId;

    private String mPromoCode;
    private String mOptionalPromoParam;
    private String mPromoCodeExtMagId;

    private HashMap<String, Integer> mAuthRetry;

    private Map<String, Object> mAppMetadata;

    /** Resends the last pak, provider, metadata or logout request after re-authentication. */
    private Runnable mPakResend;

    private ArrayList<PaymentHandlerInstanceListener> mListeners;

    private ActivityPasser mActivityPasser;

    private static PaymentHandler sPaymentHandler = null;

    public interface ActivityPasser {

        public Activity getActivity();
    }

    /**
     * Stores products and product infos for magazine
     */
    public class PaymentHandlerProductAndInfoObject {
        MagazineProductsApiCall.MagazineProductsResponse magazineProducts;
        ArrayList<ProductInfoResult> productInfos;

        PaymentHandlerProductAndInfoObject(){
            productInfos = new ArrayList<>();
        }

        public MagazineProductsApiCall.MagazineProductsResponse getMagazineProducts() {
            return magazineProducts;
        }

        public void setMagazineProducts(MagazineProductsApiCall.MagazineProductsResponse magazineProducts) {
            this.magazineProducts = magazineProducts;
        }

        public ArrayList<ProductInfoResult> getProductInfos() {
            return productInfos;
        }

        public void setProductInfos(ArrayList<ProductInfoResult> productInfos) {
            this.productInfos = productInfos;
        }

        public void addProductInfo(ProductInfoResult productInfoResult) {
            // remove existing entry for that product before adding to avoid duplicates
            if (productInfos.indexOf(productInfoResult) != -1) {
                productInfos.remove(productInfoResult);
            }
            productInfos.add(productInfoResult);
        }

        public void clearProductInfos() {
            productInfos.clear();
        }
    }

    public interface PaymentHandlerPurchaseListener {

        /**
         * Called from PaymentHandler when products for a magazine, and their price information is received
         * @param magazineId Maid of the magazine
         */
        public void onProductsReceivedSuccess(String magazineId);

        /**
         * Called from PaymentHandler when products for a magazine could not be received
         */
        public void onProductsReceivedFailed();

        /**
         * Called from PaymentHandler when a purchase was successful
         * @param adId The subscription id of the purchased product, only applicable in case of subscriptionproducts, else -1
         */
        public void onPurchaseSuccess(int adId);
    }

    /**
     * Return a new or existing instance of PaymentHandler
     * @param activityPasser The {@link PaymentHandler.ActivityPasser} used to get a passing activity
     * @return The PaymentHandler instance
     */
    public static PaymentHandler getInstance(ActivityPasser activityPasser) {
        // Lazily created process-wide instance. Every call replaces the ActivityPasser, so the
        // most recent caller's activity is used for all later dialogs, receivers and API calls.
        if(sPaymentHandler == null) {
            sPaymentHandler = new PaymentHandler();
        }
        sPaymentHandler.setActivityPasser(activityPasser);
        return sPaymentHandler;
    }

    /**
     * Returns a new instance of PaymentHandler. <b>ATTENTION:</b> All coupled variables and functions are secluded to this instance.
     * @param activityPasser The {@link PaymentHandler.ActivityPasser} used to get a passing activity
     * @return The created new PaymentHandler instance
     */
    public static PaymentHandler getNewInstance(ActivityPasser activityPasser) {
        // Not stored in sPaymentHandler; its listeners, receivers, caches and retry counters are
        // separate from the shared instance.
        PaymentHandler paymentHandlerInstance = new PaymentHandler();
        paymentHandlerInstance.setActivityPasser(activityPasser);
        return paymentHandlerInstance;
    }

    private void setActivityPasser(ActivityPasser activityPasser) {
        mActivityPasser = activityPasser;
    }

    /**
     * {@link PaymentHandlerInstanceListener} for validation success and failure
     */
    public interface PaymentHandlerInstanceListener {
        /**
         * Called if the validation of a Promo or Print Abo Code was successful
         */
        public void onPrintAboValidationSuccess();

        /**
         * Called if the validation of a Promo or Print Abo Code was not successful
         * @param message The error message
         */
        public void onPrintAboValidationError(String message);

        /**
         * Called if a Print Abo Number was already assigned
         * @param message The error message
         * @param reassign Whether a Abo Reassignment call should be sent or not
         * @param pakCode The pak code (for use in the reassignment call)
         * @param optionalPakParam The pak code optional param (for use in the reassignment call)
         */
        public void onCodeAlreadyAssigned(String message, boolean reassign, String pakCode, String optionalPakParam);
    }

    private PaymentHandler() {
        mActionStarted = false;
        mCodeReassign = false;
        mAuthRetry = new HashMap<>();
        mProductAndInfoHashMap = new HashMap<>();
        mCurrentWorkingProductMagId = new ArrayList<>();
        mListeners = new ArrayList<>();
    }

    /**
     * Add a new {@link PaymentHandlerInstanceListener}
     * @param listener The listener which should be registered
     */
    public void addPaymentHandlerInstanceListener(PaymentHandlerInstanceListener listener) {
        // Ignores null and duplicate registrations, so each listener is notified at most once per
        // event.
        if(listener != null && mListeners.indexOf(listener) == -1) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a already added {@link PaymentHandlerInstanceListener}
     * @param listener The listener which should be removed
     */
    public void removePaymentHandlerInstanceListener(PaymentHandlerInstanceListener listener) {
        if(listener != null && mListeners.indexOf(listener) != -1) {
            mListeners.remove(listener);
        }
    }

    /**
     * Sets the {@link PaymentHandlerPurchaseListener}. Replaces an existing listener.
     * @param listener The purchase listener
     */
    public void setPaymentHandlerPurchaseListener(PaymentHandlerPurchaseListener listener) {
        this.mListener = listener;
    }

    /**
     * Add new or updated {@link com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall.MagazineProductsResponse} to list. Then calls getPrice
     * @param magazineProductsResponse : MagazineProductsResponse with MagazineId and MagazineExternalId
     */
    public void addMagazineProducts(MagazineProductsApiCall.MagazineProductsResponse magazineProductsResponse) {
        if(magazineProductsResponse != null) {
            // Entries are keyed by magId, but the in-progress marker below is keyed by the
            // magazine external id. Both ids must come from the same CoverItem.
            PaymentHandler.PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(magazineProductsResponse.getCoverItem().getMagId());

            Log.i(LOG_TAG, "addMagazineProducts: "+ magazineProductsResponse.getCoverItem().getMagId() );

            // if something already exists, just update it. Else create it
            if (productAndInfoObject != null) {
                productAndInfoObject.setMagazineProducts(magazineProductsResponse);
            } else {
                productAndInfoObject = new PaymentHandlerProductAndInfoObject();
                productAndInfoObject.setMagazineProducts(magazineProductsResponse);
                mProductAndInfoHashMap.put(magazineProductsResponse.getCoverItem().getMagId(), productAndInfoObject);
            }

            // Clears the in-progress marker before prices are requested, so
            // getMagazineProductToDownloadList stops skipping this magazine on its external id.
            removeProductProcessingForMag(magazineProductsResponse.getCoverItem().getMagazineExternalId());

            // gets the price infos  of all products of this magazine from PaymentService
            getPrices(magazineProductsResponse);
        }
    }

    /**
     * Returns the MagazineProductsResponse associated to the magId, or null if not existent or the response has an error
     * @param magId
     * @return MagazineProductsResponse or null
     */
    public MagazineProductsApiCall.MagazineProductsResponse getMagazineProducts(String magId)
    {
        PaymentHandler.PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(magId);

        // Assumes every stored entry has a products response. addMagazineProducts always sets one
        // before storing the entry.
        if (productAndInfoObject != null && productAndInfoObject.getMagazineProducts().getError() == null)
        {
            return productAndInfoObject.getMagazineProducts();
        }
        return null;
    }

    /**
     * Returns a list of ProductInfoResult associated to the magId, or null if not existent
     * @param magId
     * @return ArrayList ProductInfoResult or null
     */
    public ArrayList<ProductInfoResult> getProductInfo(String magId)
    {
        PaymentHandler.PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(magId);
        if (productAndInfoObject != null) {
            // Returns the live list rather than a copy; it is cleared and refilled whenever new
            // products arrive for the magazine.
            return productAndInfoObject.getProductInfos();
        }

        return null;
    }

    /**
     * Get CoverItemList of all Magazines for sale without loaded Products, which are not currently requested
     * @param newCoverItems: CoverItemList containing all CoverItems
     * @return CoverItemList Magazines to download products for
     */
    public CoverItemList getMagazineProductToDownloadList(CoverItemList newCoverItems)
    {
        CoverItemList itemsToDownload = new CoverItemList();
        if (newCoverItems == null) {
            return itemsToDownload;
        }

        itemsToDownload.setIndex(newCoverItems.getIndex());

        for (int i = 0; i < newCoverItems.getCoverItems().size(); i++) {
            if (newCoverItems.getCoverItems().get(i).isForSale()) {
                PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(newCoverItems.getCoverItems().get(i).getMagId());
                // A magazine is queued only if it is for sale, has no products response yet, and
                // is not marked as in progress by its external id. An entry with a stored error
                // response still counts as loaded and is not fetched again.
                if ((productAndInfoObject == null || productAndInfoObject.getMagazineProducts() == null)
                        && mCurrentWorkingProductMagId.indexOf(newCoverItems.getCoverItems().get(i).getMagazineExternalId()) == -1) {
                    itemsToDownload.getCoverItems().add(newCoverItems.getCoverItems().get(i));
                }
            }
        }

        return itemsToDownload;
    }

    /**
     * Marks a magId as working
     * @param magId MagId to mark
     */
    public void setProductProcessingForMag(String magId)
    {
        // Duplicates are not checked; removeProductProcessingForMag removes only one occurrence,
        // so marking the same id twice needs two removals.
        mCurrentWorkingProductMagId.add(magId);
    }

    /**
     * Unmarks a magId as working
     * @param magId : MagId to unmark
     */
    public void removeProductProcessingForMag(String magId)
    {
        if (mCurrentWorkingProductMagId.indexOf(magId) != -1) {
            mCurrentWorkingProductMagId.remove(magId);
        }
    }

    /**
     * {@link PaymentHandlerPrintAboValidationInterface} for handling pak code redeeming in different auth0 tokens
     */
    public interface PaymentHandlerPrintAboValidationInterface {
        /**
         * Called if the validation of a Promo or Print Abo Code is started
         * @param code The Pak Code that shall be redeeemed
         * @param optionalParam The optional parameter value that shall be transmitted
         */
        public void onStartPrintAboValidation(String code, String optionalParam);
    }

    /**
     * Set the {@link PaymentHandlerPrintAboValidationInterface} for print abo pak redeeming handling in different auth0 token context
     * @param listener The listener to register
     */
    public void setPrintAboValidationListener(PaymentHandlerPrintAboValidationInterface listener) {
        mAboValidationListener = listener;
    }

    /**
     * Start the purchase (order process) of a product via activity
     *
     * @param magazineId the id of the magazine of the product
     * @param productId The Product id from in-app-billing library (e.g. like com.zenratra.kiosktemplate.abosubscription)
     * @param magazineExternalId The magazine External id of the product
     * @param optionalParam an optional String to transmit for logging purposes
     * @param areaId area Id of the publisher
     * @param advViewMode the adv view mode
     * @param productType type of product
     */
    public void startPurchase(String magazineId, String productId, String magazineExternalId, String optionalParam, int areaId, int advViewMode, Constants.PurchaseType productType) {

            // The purchase receiver is created once and reused; only its activity is refreshed. It
            // is registered on every purchase and unregistered in onPurchaseFinished and
            // onPurchaseFailed.
            if (mPurchaseBroadcastReceiver == null) {
                mPurchaseBroadcastReceiver = new PaymentHandlerReceiver(mActivityPasser.getActivity());
            }

            IntentFilter purchaseIntentFilter = new IntentFilter();
            purchaseIntentFilter.addAction(Constants.PaymentResponseActions.PURCHASE_INTENT_RECEIVED.getActionString());
            purchaseIntentFilter.addAction(Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString());

            ((PaymentHandlerReceiver) mPurchaseBroadcastReceiver).setActivity(mActivityPasser.getActivity());

            PaymentDispatcher.registerBroadcastReceiver(mActivityPasser.getActivity(), mPurchaseBroadcastReceiver, purchaseIntentFilter);
            PaymentDispatcher.startPurchase(mActivityPasser.getActivity().getApplication(), mActivityPasser.getActivity(), magazineId, productId, magazineExternalId, optionalParam, areaId, advViewMode, productType);
    }

    /**
     * Starts the activation of a promo code
     * @param promoCode the code the user has entered to get the promo product
     * @param optionalParam an optional param to use with the promocode
     * @param promoCodeExtMagId the magazine External id of the promo code
     */
    public void startPromoCodeValidation(String promoCode, String optionalParam, String promoCodeExtMagId) {
        Util.startLoadingAnimation(mActivityPasser.getActivity());

        mPromoCodeExtMagId = promoCodeExtMagId;
        mPromoCode = promoCode;
        mOptionalPromoParam = optionalParam;

        PromoCodeActivationApiCall promoCall = new PromoCodeActivationApiCall(mActivityPasser.getActivity(), mPromoCodeExtMagId, promoCode, optionalParam);
        PaymentHandlerPromoCodeListener promoListener = new PaymentHandlerPromoCodeListener();
        promoCall.setPromoCodeResponseListener(promoListener);
        promoCall.executeOnThreadPool();

    }

    /**
     * Starts the validation for a print abo pak code
     * @param code the pak code which should be validated
     * @param optionalParam the pak code optional argument
     * @param actualMagExtId the actual magazine External Id which should be used for the validation
     * @param codeReassign if this code was sent already before with the same actual magazineExtID
     */
    public void startPrintAboValidation(String code, String optionalParam, String actualMagExtId, boolean codeReassign) {
        Util.startLoadingAnimation(mActivityPasser.getActivity());

        // When an external validation listener is set, it takes over completely: no request is
        // sent here and no pak state is stored, so retries and callbacks below do not apply. The
        // loading animation started above must then be stopped by that listener's flow.
        if (mAboValidationListener != null) {
            mAboValidationListener.onStartPrintAboValidation(code, optionalParam);
        } else {
            // Stored so onCodeAlreadyAssigned can pass the code and optional param on to the
            // listeners; mPakResend repeats the same request after re-authentication.
            mPakExtMagId = actualMagExtId;
            mPakCode = code;
            mOptionalPakParam = optionalParam;
            mCodeReassign = codeReassign;
            mPakResend = () -> startPrintAboValidation(code, optionalParam, actualMagExtId, codeReassign);

            PrintAboConnectionMagazineApiCall connectionCall = new PrintAboConnectionMagazineApiCall(mActivityPasser.getActivity(), mPakExtMagId, mPakCode, mOptionalPakParam, mCodeReassign);
            PaymentHandlerPrintAboConnectionListener connectionListener = new PaymentHandlerPrintAboConnectionListener();
            connectionCall.setPrintAboConnResponseListener(connectionListener);
            connectionCall.setListener(connectionListener);
            connectionCall.executeOnThreadPool();
        }
    }

    /**
     * Starts the validation for a print abo pak code which is based on the print provider id and not the magazine external id
     * @param code the pak code which should be validated
     * @param optionalParam the pak code optional argument
     * @param printProviderId the print provider id which should be used for the validation process
     * @param codeReassign if this code was sent already before with the same actual magazineExtID
     */
    public void startProviderPrintAboValidation(String code, String optionalParam, String printProviderId, boolean codeReassign){
        Util.startLoadingAnimation(mActivityPasser.getActivity());

        if (mAboValidationListener != null) {
            mAboValidationListener.onStartPrintAboValidation(code, optionalParam);
        } else {
            mPakProviderId = printProviderId;
            mPakCode = code;
            mOptionalPakParam = optionalParam;
            mCodeReassign = codeReassign;
            mPakResend = () -> startProviderPrintAboValidation(code, optionalParam, printProviderId, codeReassign);

            PrintAboConnectionProvidersApiCall connectionCall = new PrintAboConnectionProvidersApiCall(mActivityPasser.getActivity(), mPakProviderId, mPakCode, mOptionalPakParam, mCodeReassign);
            PaymentHandlerPrintAboConnectionListener connectionListener = new PaymentHandlerPrintAboConnectionListener();
            connectionCall.setPrintAboConnResponseListener(connectionListener);
            connectionCall.setListener(connectionListener);
            connectionCall.executeOnThreadPool();
        }
    }

    /**
     * Send a validation call with app metadata
     * @param appMetaData Metadata stored in auth0 that's used in a pak validation
     */
    public void startAppMetadataValidation(Map<String, Object> appMetaData) {
        mAppMetadata = appMetaData;
        mPakResend = () -> startAppMetadataValidation(appMetaData);

        PrintAboConnectionProvidersApiCall connectionCall = new PrintAboConnectionProvidersApiCall(mActivityPasser.getActivity(), appMetaData);
        PaymentHandlerPrintAboConnectionListener connectionListener = new PaymentHandlerPrintAboConnectionListener();
        connectionCall.setPrintAboConnResponseListener(connectionListener);
        connectionCall.setListener(connectionListener);
        connectionCall.executeOnThreadPool();
    }

    /**
     * Clear all logged in Metadata and send Logout Call
     *
     */
    public void startLogoutFromAuth0() {
        mAppMetadata = null;
        mPakResend = this::startLogoutFromAuth0;
        Util.startLoadingAnimation(mActivityPasser.getActivity());

        PrintAboConnectionProvidersApiCall logoutCall = new PrintAboConnectionProvidersApiCall(mActivityPasser.getActivity());
        PaymentHandlerPrintAboConnectionListener connectionListener = new PaymentHandlerPrintAboConnectionListener();
        logoutCall.setPrintAboConnResponseListener(connectionListener);
        logoutCall.setListener(connectionListener);
        logoutCall.executeOnThreadPool();
    }

    /**
     * Starts a logout call , which deletes existing user to print abo provider assignments
     * @param providerId Provider ID to logout for
     */
    public void startLogout(String providerId) {
        Util.startLoadingAnimation(mActivityPasser.getActivity());
        mPakProviderId = providerId;
        mPakResend = () -> startLogout(providerId);

        PrintAboConnectionProvidersApiCall logoutCall =  new PrintAboConnectionProvidersApiCall(mActivityPasser.getActivity(), mPakProviderId);
        PaymentHandlerPrintAboConnectionListener connectionListener = new PaymentHandlerPrintAboConnectionListener();
        logoutCall.setPrintAboConnResponseListener(connectionListener);
        logoutCall.setListener(connectionListener);
        logoutCall.executeOnThreadPool();
    }

    /**
    * get Price information from PaymentService for
     * all products of a magazine. Responds with onProductInfosRetrievalFinished()
    **/
    private void getPrices(MagazineProductsApiCall.MagazineProductsResponse productsResponse){
        
        // A response without a product list is reported as a failure at once, and no price query
        // is sent.
        if (productsResponse.getProducts() == null) {
            if (mListener != null) {
                mListener.onProductsReceivedFailed();
            }
            return;
        }

        String magId = productsResponse.getCoverItem().getMagId();
        String actualMagExtId = productsResponse.getCoverItem().getMagazineExternalId();

        // init product info list again, since we have a new product list
        PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(magId);

        if (productAndInfoObject != null) {
            // clear old product infos
            productAndInfoObject.clearProductInfos();
        }

        // build up a Info list for each product in the payment service
        ArrayList<PaymentService.ProductInfoQuery> productInfoQueries = new ArrayList<>(productsResponse.getProducts().size());
        for (MagazineProductsApiCall.MagazineProductItem product : productsResponse.getProducts()) {
            Constants.PurchaseType productType = Constants.PurchaseType.SINGLE_ISSUE;
            // Both subscription kinds are queried as SUBSCRIPTION; any other type, including
            // unknown ones, is queried as SINGLE_ISSUE. A product with a null type makes equals
            // throw.
            if (product.getType().equals("subscription") || product.getType().equals("autorenewable-subscription")) {
                productType = Constants.PurchaseType.SUBSCRIPTION;
            }
            productInfoQueries.add(new PaymentService.ProductInfoQuery(magId, actualMagExtId, product.getProduct_id(), productType)
            );
        }

        // The product-info receiver is registered once while price queries are pending and is
        // unregistered when the last pending query has been answered.
        if (mProductsBroadcastReceiver == null) {
            mProductsBroadcastReceiver = new PaymentHandlerReceiver(mActivityPasser.getActivity());

            IntentFilter getProductInfoIntentFilter = new IntentFilter();
            getProductInfoIntentFilter.addAction(Constants.PaymentResponseActions.PRODUCT_INFOS_RETRIEVED.getActionString());
            PaymentDispatcher.registerBroadcastReceiver(mActivityPasser.getActivity(), mProductsBroadcastReceiver, getProductInfoIntentFilter);
        }

        mPendingProductInfoQueries++;
        PaymentDispatcher.getProductInformation(mActivityPasser.getActivity().getApplication(), productInfoQueries);
    }

    private void releaseProductsReceiver() {
        if (mPendingProductInfoQueries > 0) {
            mPendingProductInfoQueries--;
        }
        if (mPendingProductInfoQueries == 0 && mProductsBroadcastReceiver != null) {
            PaymentDispatcher.unregisterBroadcastReceiver(mActivityPasser.getActivity(), mProductsBroadcastReceiver);
            mProductsBroadcastReceiver = null;
        }
    }

    private class PaymentHandlerReceiver extends PaymentResponseHandler {


        public PaymentHandlerReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPurchaseFinished(String purchasedProductOriginalMagId, String productId) {
            // Unregistered before notifying, so the next startPurchase registers the receiver
            // again.
            PaymentDispatcher.unregisterBroadcastReceiver(mActivityPasser.getActivity(), mPurchaseBroadcastReceiver);

            if (mListener != null) {
                int adId = -1;
                // Returns -1 unless both the infos and a valid products response exist for the
                // magazine and a product with the purchased id is found.
                if (getProductInfo(purchasedProductOriginalMagId) != null && getMagazineProducts(purchasedProductOriginalMagId) != null) {
                    for (MagazineProductsApiCall.MagazineProductItem item : getMagazineProducts(purchasedProductOriginalMagId).getProducts()) {
                        if (item.getProduct_id().equals(productId)) {
                            adId = item.getSubscriptionId();
                            break;
                        }
                    }
                }

                mListener.onPurchaseSuccess(adId);
            }
        }


        @Override
        protected void onPurchaseFailed(boolean userCancelled, boolean purchaseHistoryRestored, String errorMsg) {
            // The base class handles the failure itself; here the purchase receiver is only
            // unregistered.
            super.onPurchaseFailed(userCancelled, purchaseHistoryRestored, errorMsg);
            PaymentDispatcher.unregisterBroadcastReceiver(mActivityPasser.getActivity(), mPurchaseBroadcastReceiver);
        }

        @Override
        protected void onProductInfosRetrievalFinished(ArrayList<ProductInfoResult> productInfoResults, HashSet<String> productQueries) {
            releaseProductsReceiver();
            if (productInfoResults == null) {
                return;
            }

            Set<String> productsForMagazinesToRefresh = new HashSet<>();

            for (ProductInfoResult productInfoResult : productInfoResults) {


                Log.i(LOG_TAG, "product info received: magazine id: " + productInfoResult.magazineID + "; product id: " + productInfoResult.productInfo.productID + "; price: " + productInfoResult.productInfo.price );

                // MAGAZINE_ID_NOT_FOUND occurs when the magazineId of the result is unknown,
                // so the info is matched against the products of all magazines
                if (productInfoResult.magazineID.equals("MAGAZINE_ID_NOT_FOUND")) {
                    // add to all Product Infos of all magazines
                    for (String magazineId : mProductAndInfoHashMap.keySet()) {
                        PaymentHandler.PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(magazineId);

                        // Entries with a products response that has no product list are skipped.
                        if (productAndInfoObject != null && productAndInfoObject.magazineProducts.getProducts() != null) {
                            // set flag for each magazine, when receivedProductInfo is at least for one product
                            // of the magazine
                            boolean receivedProductInfo = false;

                            for (MagazineProductsApiCall.MagazineProductItem productItem : productAndInfoObject.magazineProducts.getProducts()) {
                                if (productItem.getProduct_id().equals(productInfoResult.productInfo.productID)) {
                                    boolean productInfoForProductFound = false;
                                    // Only the first info per product id is kept; later results
                                    // for the same product leave the stored entry unchanged, even
                                    // if the price differs. getPrices clears the list before each
                                    // new query, so fresh prices arrive after a products reload.
                                    for (ProductInfoResult currentProductInfo : productAndInfoObject.getProductInfos()) {
                                        if (currentProductInfo.productInfo.productID.equals(productInfoResult.productInfo.productID)) {
                                            productInfoForProductFound = true;
                                        }
                                    }

                                    if (!productInfoForProductFound)
                                        productAndInfoObject.addProductInfo(productInfoResult);

                                    receivedProductInfo = true;
                                }
                            }

                            if (receivedProductInfo) {
                                productsForMagazinesToRefresh.add(magazineId);
                            }
                        }
                    }

                } else {
                    PaymentHandler.PaymentHandlerProductAndInfoObject productAndInfoObject = mProductAndInfoHashMap.get(productInfoResult.magazineID);

                    if (productAndInfoObject != null) {
                        boolean productInfoForProductFound = false;
                        for (ProductInfoResult currentProductInfo : productAndInfoObject.getProductInfos()) {
                            if (currentProductInfo.productInfo.productID.equals(productInfoResult.productInfo.productID)) {
                                productInfoForProductFound = true;
                            }
                        }

                        if (!productInfoForProductFound)
                            productAndInfoObject.addProductInfo(productInfoResult);
                    }

                    // add magazine to list of products to refresh
                    productsForMagazinesToRefresh.add(productInfoResult.magazineID);
                }
            }

            // This check runs after the loop, so an empty result list reaches
            // onProductsReceivedFailed, while a null list returns silently without notifying
            // anyone.
            if (productInfoResults.size() == 0) {
                if (mListener != null) {
                    mListener.onProductsReceivedFailed();
                }

                return;
            }

            if (mListener != null) {
                for (String magazineId : productsForMagazinesToRefresh) {
                    mListener.onProductsReceivedSuccess(magazineId);
                }
            }

        }

        @Override
        protected void onProductInfosRetrievalFailed(String errorMsg) {
            releaseProductsReceiver();
            if (mListener != null) {
                mListener.onProductsReceivedFailed();
            }
        }
    }

    private class PaymentHandlerPromoCodeListener implements PromoCodeResponseListener {

        @Override
        public void onSuccess() {
            Util.stopLoadingAnimation();
            // Every terminal promo outcome resets the retry count and clears the stored promo
            // values, so a later resend cannot repeat a finished code.
            mAuthRetry.put(AUTH_RETRY_PROMO_TAG, 0);

            // sync purchases directly so the user can access the entitlement after refreshing the
            // cover list in the activity
            PaymentDispatcher.synchronizePurchases(mActivityPasser.getActivity());

            if(mListeners != null) {
                for(PaymentHandler.PaymentHandlerInstanceListener listener: mListeners) {
                    listener.onPrintAboValidationSuccess();
                }
            }
            resetValues();
        }

        @Override
        public void onTryAgainLater(String userFriendlyErrorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PROMO_TAG, 0);

            // mListeners is created in the constructor and is never null, so the Toast fallback is
            // not reached; with no listeners registered the error is not shown.
            if(mListeners != null) {
                for(PaymentHandler.PaymentHandlerInstanceListener listener: mListeners) {
                    listener.onPrintAboValidationError(userFriendlyErrorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), userFriendlyErrorMessage, Toast.LENGTH_SHORT).show();

            }
            resetValues();
        }

        @Override
        public void onMaxReadersReached(String userFriendlyErrorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PROMO_TAG, 0);

            if(mListeners != null) {
                for(PaymentHandler.PaymentHandlerInstanceListener listener: mListeners) {
                    listener.onPrintAboValidationError(userFriendlyErrorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), userFriendlyErrorMessage, Toast.LENGTH_SHORT).show();
            }
            resetValues();
        }

        @Override
        public void onCodeInvalidForMagazine(String userFriendlyErrorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PROMO_TAG, 0);

            if(mListeners != null) {
                for(PaymentHandler.PaymentHandlerInstanceListener listener: mListeners) {
                    listener.onPrintAboValidationError(userFriendlyErrorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), userFriendlyErrorMessage, Toast.LENGTH_SHORT).show();
            }
            resetValues();
        }

        @Override
        public void onCallFinished(String requestTag, Void result, int resultCount) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PROMO_TAG, 0);
            resetValues();
        }

        @Override
        public void onCallAborted(String requestTag, boolean criticalError, int statusCode, String errorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PROMO_TAG, 0);

            if(mListeners != null) {
                for(PaymentHandler.PaymentHandlerInstanceListener listener: mListeners) {
                    listener.onPrintAboValidationError(errorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            resetValues();
        }

        @Override
        public void onCallNeedsToBeSentAgain(String requestTag) {
            // Retry budget for the promo flow, kept separately under AUTH_RETRY_PROMO_TAG so pak
            // and promo retries do not consume each other's count. A missing entry counts as 0.
            int retry = 0;
            if (mAuthRetry.get(AUTH_RETRY_PROMO_TAG) != null) {
                retry = mAuthRetry.get(AUTH_RETRY_PROMO_TAG);
            }

            if (retry < 3) {
                retry++;
                mAuthRetry.put(AUTH_RETRY_PROMO_TAG, retry);

                // resetValues() may already have cleared the code by the time a resend is
                // requested; in that case nothing is resent and the counter stays incremented.
                if (mPromoCode != null) {
                    startPromoCodeValidation(mPromoCode, mOptionalPromoParam, mPromoCodeExtMagId);
                }
            } else {
                // After three resends the request is treated as a critical abort, which also
                // clears the stored promo values through resetValues().
                onCallAborted(requestTag, true, 0, mActivityPasser.getActivity().getString(R.string.internet_error));
            }
        }

        private void resetValues() {
            mPromoCode = null;
            mOptionalPromoParam = null;
            mPromoCodeExtMagId = null;
        }
    }

    private class PaymentHandlerPrintAboConnectionListener implements PrintAboConnectionResponseListener {

        @Override
        public void onCallFinished(String requestTag, Void result, int resultCount) {
            // For this listener a plain call completion counts as failure and sends the generic
            // promotion error to all listeners; success is reported only through onSuccess.
            mCodeReassign = false;
            Util.stopLoadingAnimation();
            mActionStarted = false;

            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationError(mActivityPasser.getActivity().getString(R.string.promotion_error_message));
                }
            }
        }

        @Override
        public void onCallAborted(String requestTag, boolean criticalError, int statusCode, String errorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mActionStarted = false;
            mCodeReassign = false;

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationError(errorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), mActivityPasser.getActivity().getResources().getString(R.string.internet_data_load_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCallNeedsToBeSentAgain(String requestTag) {
            // Retry budget for the pak flow: the counter under AUTH_RETRY_PAK_TAG allows three
            // resends (0, 1, 2 pass the check, the fourth request aborts). Every terminal callback
            // resets it to 0, so the budget applies per validation attempt.
            int retry = 0;
            if (mAuthRetry.get(AUTH_RETRY_PAK_TAG) != null) {
                retry = mAuthRetry.get(AUTH_RETRY_PAK_TAG);
            }

            if (retry < 3) {
                retry++;
                mAuthRetry.put(AUTH_RETRY_PAK_TAG, retry);
                mActionStarted = false;

                // The same request as the one that needed re-authentication is sent again.
                if (mPakResend != null) {
                    mPakResend.run();
                }
            } else {
                onCallAborted(requestTag, true, 0, mActivityPasser.getActivity().getString(R.string.internet_error));
            }
        }

        @Override
        public void onOperationFailed(String errorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mActionStarted = false;
            mCodeReassign = false;

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationError(errorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResourceNotFound(String errorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mActionStarted = false;
            mCodeReassign = false;

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationError(errorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTryAgainLater(String errorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mActionStarted = false;
            mCodeReassign = false;

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationError(errorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCodeInvalidForMagazine(String errorMessage) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mActionStarted = false;
            mCodeReassign = false;

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationError(errorMessage);
                }
            } else {
                Toast.makeText(mActivityPasser.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCodeAlreadyAssigned(String errorMessage, boolean reassign) {
            Util.stopLoadingAnimation();
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mActionStarted = false;


            // With reassign true, mCodeReassign keeps its value and the stored code and optional
            // param go to listeners so they can send a reassignment call. Otherwise the flag is
            // cleared and the message is reported as a normal validation error.
            if (reassign) {
                if (mListeners != null) {
                    for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                        listener.onCodeAlreadyAssigned(errorMessage, reassign, mPakCode, mOptionalPakParam);
                    }
                }
            } else {
                mCodeReassign = false;
                if (mListeners != null) {
                    for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                        listener.onPrintAboValidationError(errorMessage);
                    }
                } else {
                    Toast.makeText(mActivityPasser.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSuccess() {
            mAuthRetry.put(AUTH_RETRY_PAK_TAG, 0);
            mCodeReassign = false;

            // sync purchases directly so the user can access the entitlement after refreshing the
            // cover list in the activity
            PaymentDispatcher.synchronizePurchases(mActivityPasser.getActivity());

            if (mListeners != null) {
                for (PaymentHandler.PaymentHandlerInstanceListener listener : mListeners) {
                    listener.onPrintAboValidationSuccess();
                }
            }

            Util.stopLoadingAnimation();
        }
    }

}
