package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.util.Util;

import java.util.List;

/**
 * HTTP(S) GET call for the subscriptions the server knows for the app's user.
 */
public class GetPurchasesApiCall extends AbstractGenericOverviewApiCall<List<GetPurchasesApiCall.Subscription>> {

    public GetPurchasesApiCall(Context context) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/purchases");
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        if (getGenericListener() == null) {
            return;
        }
        PurchasesResponse response = null;
        try {
            response = new Gson().fromJson(responseString, PurchasesResponse.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (response != null && response.subscriptions != null) {
            getGenericListener().onCallFinished(getUrlString(), response.subscriptions, statusCode);
        } else {
            getGenericListener().onCallAborted(getUrlString(), false, statusCode, Util.parseErrorJson(responseString));
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    private static class PurchasesResponse {
        private List<Subscription> subscriptions;
    }

    public static class Subscription {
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
