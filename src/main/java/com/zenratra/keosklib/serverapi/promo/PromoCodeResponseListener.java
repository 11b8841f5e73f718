package com.zenratra.keosklib.serverapi.promo;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;

/**
 * Outcomes of a promo code activation; each message is the server's text for the user.
 */
public interface PromoCodeResponseListener extends AbstractGenericAPICall.GenericApiCallListener<Void> {
    /**
     * Called only for the result "success". The messages of the other outcomes are the server's
     * text and may be null.
     */
    void onSuccess();

    void onTryAgainLater(String userFriendlyErrorMessage);

    void onMaxReadersReached(String userFriendlyErrorMessage);

    void onCodeInvalidForMagazine(String userFriendlyErrorMessage);
}
