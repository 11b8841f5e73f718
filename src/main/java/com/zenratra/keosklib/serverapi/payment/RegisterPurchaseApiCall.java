package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Util;

/**
 * Registers a store purchase (its order id and receipt) with the kiosk server for the user of the
 * app token, so the server counts the issue or subscription as bought.
 */
public class RegisterPurchaseApiCall extends AbstractGenericAPICall<Void> {

    public RegisterPurchaseApiCall(Context context, String productId, String magazineExternalId,
            int subscriptionId, String orderId, String receipt) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/purchases");
        getPutParameters().put("product_id", productId);
        getPutParameters().put("magazine_external_id", magazineExternalId);
        getPutParameters().put("subscription_id", String.valueOf(subscriptionId));
        getPutParameters().put("order_id", orderId);
        getPutParameters().put("receipt", receipt);
    }

    @Override
    protected void onResponseReceived(String responseString, int statusCode) {
        if (getGenericListener() == null) {
            return;
        }
        if (statusCode >= 200 && statusCode < 300) {
            getGenericListener().onCallFinished(getUrlString(), null, statusCode);
        } else {
            getGenericListener().onCallAborted(getUrlString(), false, statusCode,
                    Util.parseErrorJson(responseString));
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
