package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

/**
 * HTTP(S) GET call for the cover of one magazine (/magazines/{id}/info), answered as a list of one
 * cover like the other cover calls.
 */
public class CoverInfoDownloadApiCall extends CoverDownloadApiCall {

    /**
     * Adds no behaviour; the url passed in decides which magazine's info is fetched.
     */
    public CoverInfoDownloadApiCall(Context context, String url) {
        super(context, url);
    }
}
