package com.zenratra.keosklib.serverapi.viewer;

import android.content.Context;

import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;

/**
 * Base class of the viewer API calls: a 403 re-authenticates the app like the overview calls, every
 * other answer reaches onViewerApiCallResponseReceived.
 */
public abstract class AbstractGenericViewerApiCall<ResponseObject> extends AbstractGenericOverviewApiCall<ResponseObject> {

    public AbstractGenericViewerApiCall(Context context) {
        super(context);
    }

    /**
     * Gets every answer the overview base passes on, with its status. Deciding what counts as
     * success, or how to read an empty body, is up to the subclass.
     */
    protected abstract void onViewerApiCallResponseReceived(String response, int status);

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        // Body and status are passed on unchanged.
        onViewerApiCallResponseReceived(responseString, statusCode);
    }
}
