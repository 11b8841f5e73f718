/*
 * Fetches the user's purchases and subscriptions as one PurchasesResponse filled by Gson. The
 * generic listener gets it only when the status is 2xx and both lists are present; otherwise it
 * gets onCallAborted with the error text from the body.
 */
package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.util.Util;

import java.util.List;

/**
 * HTTP(S) GET call for the purchases and subscriptions the server knows for the app's user.
 */
public class GetPurchasesApiCall extends AbstractGenericOverviewApiCall<GetPurchasesApiCall.PurchasesResponse> {

    public GetPurchasesApiCall(Context context) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/purchases");
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // Without a listener the answer is dropped unparsed.
        if (getGenericListener() == null) {
            return;
        }
        PurchasesResponse response = null;
        if (statusCode / 100 == 2) {
            try {
                response = new Gson().fromJson(responseString, PurchasesResponse.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Both keys must be present. An answer with only "purchases", or an empty body, is
        // reported as an abort, while empty arrays are accepted.
        if (response != null && response.purchases != null && response.subscriptions != null) {
            getGenericListener().onCallFinished(getUrlString(), response, statusCode);
        } else {
            getGenericListener().onCallAborted(getUrlString(), false, statusCode, Util.parseErrorJson(responseString));
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    /**
     * The field names match the JSON keys; Gson fills them, and there are no setters.
     */
    public static class PurchasesResponse {
        private List<Purchase> purchases;
        private List<Subscription> subscriptions;

        public List<Purchase> getPurchases() {
            return purchases;
        }

        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }
    }

    /** An issue the user owns. */
    public static class Purchase {
        /**
         * The external id of the magazine (issue) that was bought; it is null when the key is
         * missing.
         */
        private String mag_id;

        public String getMag_id() {
            return mag_id;
        }
    }

    public static class Subscription {
        /**
         * Boxed Integers stay null when their key is missing, whereas canceled defaults to false.
         */
        private Integer id;
        private Integer price_id;
        private Integer quantity;
        private String type;
        private boolean canceled;

        public Integer getId() {
            return id;
        }

        public Integer getPrice_id() {
            return price_id;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public String getType() {
            return type;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }
}
