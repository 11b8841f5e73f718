package com.zenratra.keosklib.offline;

import android.content.Context;

import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.magazine.search.TextXmlMap;

import database.MagListXML;

import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Reads a magazine's text from the copy stored under its URL (by MagazineTextXmlDownloader or the
 * search), for use without a connection.
 */
public class MagazineOfflineTextCheck {

    private final Context mContext;
    private final String mUrl;

    public MagazineOfflineTextCheck(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /** The stored text, or null when there is none. */
    public TextXmlMap getTextXml() {
        // Only the first row stored under the URL is used; no row means null.
        List<MagListXML> rows = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(mContext).select(mUrl);
        if (rows.size() == 0) {
            return null;
        }
        try {
            // Non-strict parsing (false) ignores unmapped elements. Any failure returns null, the
            // same as no stored copy.
            return new Persister().read(TextXmlMap.class, new String(rows.get(0).getXml()), false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
