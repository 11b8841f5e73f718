/*
 * Sends the code as a POST form to the promo_code path of the given magazine and maps the answer's
 * result string to one of four typed callbacks. setPromoCodeResponseListener must be called before
 * the answer comes, since onOverviewApiCallResponseReceived reads only the typed listener.
 * CodeResponse.parse always yields an object with a non-null result, which the switch needs. Any
 * other result, including "" from an empty or unreadable body, goes to onCallAborted with the HTTP
 * status.
 */
package com.zenratra.keosklib.serverapi.promo;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;
import com.zenratra.keosklib.util.Util;

/**
 * HTTP(S) POST call that activates a promo code for a magazine. The outcome is read from the
 * server's answer and reported to the PromoCodeResponseListener; an unknown outcome or a failed
 * request is reported as onCallAborted.
 */
public class PromoCodeActivationApiCall extends AbstractGenericOverviewApiCall<Void> {

    /**
     * The typed listener, kept beside the generic one so the outcome callbacks can be called
     * without a cast.
     */
    private PromoCodeResponseListener mPromoCodeResponseListener;

    public PromoCodeActivationApiCall(Context context, String magazineExternalId, String code, String optionalParam) {
        super(context);
        // The magazine id is put into the path unchanged, so it has to be URL-safe already.
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/magazines/" + magazineExternalId + "/promo_code");
        setPutParamDataType(PutParamDataType.POST);
        getPutParameters().put("code", code);
        // The "param" field is sent only when a value is given; without it the form holds just
        // "code".
        if (optionalParam != null) {
            getPutParameters().put("param", optionalParam);
        }
    }

    public void setPromoCodeResponseListener(PromoCodeResponseListener listener) {
        mPromoCodeResponseListener = listener;
        // Also registered as the generic listener, so whatever the base class reports through that
        // listener reaches the same object.
        setListener(listener);
    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // With no typed listener the answer is dropped here, even if a generic listener was set
        // some other way.
        if (mPromoCodeResponseListener == null) {
            return;
        }
        // Switching on a null string would throw NullPointerException; parse rules that out.
        CodeResponse response = CodeResponse.parse(responseString);
        switch (response.getResult()) {
            case "success":
                mPromoCodeResponseListener.onSuccess();
                break;
            case "try_again_later":
                mPromoCodeResponseListener.onTryAgainLater(response.getMessage());
                break;
            case "max_readers_reached":
                mPromoCodeResponseListener.onMaxReadersReached(response.getMessage());
                break;
            case "code_invalid_for_magazine":
                mPromoCodeResponseListener.onCodeInvalidForMagazine(response.getMessage());
                break;
            // Example: an unparsable body gives result "" and a null message, so the abort carries
            // a null error text.
            default:
                mPromoCodeResponseListener.onCallAborted(getUrlString(), false, statusCode, response.getMessage());
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    /**
     * The answer of the code calls: {"result":"&lt;outcome&gt;","message":"&lt;text for the user&gt;","reassign":bool}.
     */
    public static class CodeResponse {
        private String result;
        private String message;
        private boolean reassign;

        /** An empty or unreadable answer gives the result "". */
        public static CodeResponse parse(String json) {
            CodeResponse response = null;
            try {
                // Gson returns null for an empty body and throws a RuntimeException
                // (JsonSyntaxException) for malformed JSON; both cases end in the defaults below.
                response = new Gson().fromJson(json, CodeResponse.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (response == null) {
                response = new CodeResponse();
            }
            // A body such as {} parses but leaves result null, so it is set to "" as well.
            if (response.result == null) {
                response.result = "";
            }
            return response;
        }

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        /**
         * false when the answer has no reassign field, as Gson leaves the primitive's default.
         */
        public boolean isReassign() {
            return reassign;
        }
    }
}
