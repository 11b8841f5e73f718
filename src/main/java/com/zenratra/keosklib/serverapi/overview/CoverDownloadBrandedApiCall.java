package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.zenratra.keosklib.util.Util;

/**
 * HTTP(S) GET call to download covers of a given category, defined by passed category id.
 */
public class CoverDownloadBrandedApiCall extends CoverDownloadApiCall {

    public CoverDownloadBrandedApiCall(Context context, int categoryId, int limit) {
        // The parent builds a URL with appID -1 first, then this constructor overwrites it, so the
        // cache key is the branded URL.
        super(context, -1, categoryId, limit);
        setUrlString(Util.getCoverJSONUrlBrandedApp(context, categoryId, limit));
    }

    public CoverDownloadBrandedApiCall(Context context, String urlString) {
        super(context, urlString);
        // The parent already set this same URL; setting it again makes no difference.
        setUrlString(urlString);
    }
}
