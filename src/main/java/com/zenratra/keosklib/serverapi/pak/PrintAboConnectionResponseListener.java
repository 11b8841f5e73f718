package com.zenratra.keosklib.serverapi.pak;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;

/**
 * Outcomes of a print subscription (PAK) call; each message is the server's text for the user.
 */
public interface PrintAboConnectionResponseListener extends AbstractGenericAPICall.GenericApiCallListener<Void> {
    void onSuccess();

    void onOperationFailed(String errorMessage);

    void onResourceNotFound(String errorMessage);

    void onTryAgainLater(String errorMessage);

    void onCodeInvalidForMagazine(String errorMessage);

    /**
     * reassign is the server's flag for this code and comes only with this outcome.
     */
    void onCodeAlreadyAssigned(String errorMessage, boolean reassign);
}
