package com.zenratra.keosklib.offline;

import android.content.Context;

import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.index.IndexItem;
import com.zenratra.keosklib.index.IndexItemList;
import com.zenratra.keosklib.index.IndexListWrapper;

import database.MagListXML;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Reads a magazine's index from the copy IndexXmlDownloader stored (key: URL + magazine external id),
 * for when the download failed.
 */
public class IndexOfflineCheck {

    private final Context mContext;
    private final String mKey;

    public IndexOfflineCheck(Context context, String url, String magazineExternalId) {
        mContext = context;
        // The key is the plain concatenation, e.g. URL "a/index" and id "42" give "a/index42", so
        // it must be built the same way the copy was stored.
        mKey = url + magazineExternalId;
    }

    /** The stored index, or null when there is none. */
    public IndexItemList getIndexXml() {
        List<MagListXML> rows = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(mContext).select(mKey);
        // No row means nothing was stored. Only the first row is read when there are several.
        if (rows.size() == 0) {
            return null;
        }
        try {
            // The bytes are decoded with the platform's default charset. Passing false turns off
            // strict parsing, so elements IndexListWrapper does not map are ignored.
            IndexListWrapper wrapper = new Persister().read(IndexListWrapper.class, new String(rows.get(0).getXml()), false);
            IndexItemList indexItemList = wrapper.getIndexItemList();
            // A mag element without the optional index gives an empty list.
            if (indexItemList == null) {
                return new IndexItemList(null, new ArrayList<IndexItem>());
            }
            // Every item gets the owner and magazine id of the enclosing element, and the magazine
            // id is turned into a string.
            for (IndexItem item : indexItemList.getIndexItemList()) {
                item.setOwnerId(wrapper.getOwnerId());
                item.setMagId(String.valueOf(wrapper.getMagId()));
            }
            return indexItemList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
