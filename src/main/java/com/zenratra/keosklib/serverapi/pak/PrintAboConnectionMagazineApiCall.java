/*
 * The public constructor builds the magazine URL and adds the code parameters. The protected
 * constructor and putCode let subclasses post to other URLs, with or without a code. The answer is
 * parsed into a CodeResponse, and its result string selects exactly one method of the PAK
 * listener.
 */
package com.zenratra.keosklib.serverapi.pak;

import android.content.Context;

import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.serverapi.promo.PromoCodeActivationApiCall;
import com.zenratra.keosklib.util.Util;

/**
 * HTTP(S) POST call that connects a print subscription code (PAK) to the app's user for the group of
 * a magazine. The outcome is read from the server's answer and reported to the
 * PrintAboConnectionResponseListener; a failed request is reported as onCallAborted.
 */
public class PrintAboConnectionMagazineApiCall extends AbstractGenericOverviewApiCall<Void> {

    /**
     * This listener is separate from the generic listener and alone receives the outcomes; when it
     * is not set, the answer is ignored.
     */
    private PrintAboConnectionResponseListener mPrintAboConnResponseListener;

    public PrintAboConnectionMagazineApiCall(Context context, String magazineExternalId, String code, String optionalParam, boolean reassign) {
        this(context, Util.getServerUrlBase() + "/clientapi/v1/pak/magazines/" + magazineExternalId);
        putCode(code, optionalParam, reassign);
    }

    protected PrintAboConnectionMagazineApiCall(Context context, String url) {
        super(context);
        setUrlString(url);
        setPutParamDataType(PutParamDataType.POST);
    }

    protected void putCode(String code, String optionalParam, boolean reassign) {
        getPutParameters().put("code", code);
        if (optionalParam != null) {
            getPutParameters().put("param", optionalParam);
        }
        // reassign is always sent, as the text "true" or "false", while param is added only when
        // it is not null.
        getPutParameters().put("reassign", String.valueOf(reassign));
    }

    public void setPrintAboConnResponseListener(PrintAboConnectionResponseListener listener) {
        mPrintAboConnResponseListener = listener;
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        if (mPrintAboConnResponseListener == null) {
            return;
        }
        // An empty body is reported as an abort with no message before any parsing is tried.
        if ("".equals(responseString)) {
            mPrintAboConnResponseListener.onCallAborted(getUrlString(), false, statusCode, null);
            return;
        }
        PromoCodeActivationApiCall.CodeResponse response = PromoCodeActivationApiCall.CodeResponse.parse(responseString);
        String message = response.getMessage();
        // Any result string not listed below goes to onOperationFailed, so an outcome the app does
        // not know reaches the user as a failure with the server's message.
        switch (response.getResult()) {
            case "success":
                mPrintAboConnResponseListener.onSuccess();
                break;
            case "try_again_later":
                mPrintAboConnResponseListener.onTryAgainLater(message);
                break;
            case "code_invalid_for_magazine":
                mPrintAboConnResponseListener.onCodeInvalidForMagazine(message);
                break;
            case "code_already_assigned":
                // The reassign flag from the server's answer is passed on together with the
                // message.
                mPrintAboConnResponseListener.onCodeAlreadyAssigned(message, response.isReassign());
                break;
            case "resource_not_found":
                mPrintAboConnResponseListener.onResourceNotFound(message);
                break;
            default:
                mPrintAboConnResponseListener.onOperationFailed(message);
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }
}
