package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.zenratra.keosklib.util.Util;

/**
 * HTTP(S) GET call to download the previous issues of a given group, defined by passed group id.
 */
public class GroupCoverDownloadApiCall extends CoverDownloadApiCall {

    public GroupCoverDownloadApiCall(Context context, String groupId, int limit, int offset) {
        // Passing limit and offset as the parent's categoryID and limit only affects the discarded
        // URL, which is replaced on the next line.
        super(context, -1, limit, offset);
        // groupId alone forms the URL, so limit and offset never reach the server.
        setUrlString(Util.getPreviousIssuesUrl(context, groupId));
    }

    public GroupCoverDownloadApiCall(Context context, String urlString) {
        super(context, urlString);
        setUrlString(urlString);
    }

}
