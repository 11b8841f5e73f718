package com.zenratra.keosklib.serverapi.article;

import android.content.Context;

import com.zenratra.keosklib.serverapi.overview.AbstractGenericOverviewApiCall;

/**
 * Base class of the article API calls: a 403 re-authenticates the app like the overview calls, every
 * other answer reaches onArticleApiCallResponseReceived.
 */
public abstract class AbstractGenericArticleApiCall<ResponseObject> extends AbstractGenericOverviewApiCall<ResponseObject> {

	public AbstractGenericArticleApiCall(Context context) {
		super(context);
	}

	/**
	 * Receives every answer the overview base passes on, with its HTTP status. Subclasses
	 * implement this hook instead of the overview one.
	 */
	protected abstract void onArticleApiCallResponseReceived(String response, int statusCode);

	@Override
	protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
		// Passes the answer on unchanged.
		onArticleApiCallResponseReceived(responseString, statusCode);
	}
}
