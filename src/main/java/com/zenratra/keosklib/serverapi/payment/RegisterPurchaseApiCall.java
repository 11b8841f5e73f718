package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;

import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.util.Util;

/**
 * Registers a store purchase (its order id and receipt) with the kiosk server for the user of the
 * app token, so the server counts the issue or subscription as bought. A 403 re-authenticates and
 * asks for a resend, as the overview calls do.
 */
public class RegisterPurchaseApiCall extends AbstractGenericOverviewApiCall<Void> {

    public RegisterPurchaseApiCall(Context context, String productId, String magazineExternalId,
            int subscriptionId, String orderId, String receipt) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/purchases");
        setPutParamDataType(PutParamDataType.POST);
        // Null ids and receipt go as empty strings, so every key is always present in the POST
        // body.
        getPutParameters().put("product_id", productId != null ? productId : "");
        getPutParameters().put("magazine_external_id", magazineExternalId != null ? magazineExternalId : "");
        // Sent as its decimal text; no value is checked or left out here, so 0 or a negative id
        // goes too.
        getPutParameters().put("subscription_id", String.valueOf(subscriptionId));
        getPutParameters().put("order_id", orderId != null ? orderId : "");
        getPutParameters().put("receipt", receipt != null ? receipt : "");
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // With no listener set, the answer is dropped; nothing else acts on it.
        if (getGenericListener() == null) {
            return;
        }
        // Any 2xx counts as registered and the body is not read. There is no response object, so
        // the listener gets null.
        if (statusCode >= 200 && statusCode < 300) {
            getGenericListener().onCallFinished(getUrlString(), null, statusCode);
        } else {
            // Any other status reaches the listener with the error text parsed from the body.
            getGenericListener().onCallAborted(getUrlString(), false, statusCode,
                    Util.parseErrorJson(responseString));
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
