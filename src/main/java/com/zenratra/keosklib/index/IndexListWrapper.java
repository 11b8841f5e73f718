/*
 * Top-level mag element of the downloaded index XML. It carries the owner id and the magazine id
 * from the o and id attributes, plus an optional index element. IndexXmlDownloader reads this
 * wrapper and copies both ids onto each entry.
 */
package com.zenratra.keosklib.index;

import com.zenratra.keosklib.XmlModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "mag")
public class IndexListWrapper implements XmlModel {

    private final int mOwnerId;
    private final int mMagId;

    /**
     * Null when the mag element has no index child; the downloader replaces that with an empty
     * list.
     */
    @Element(name = "index", required = false)
    private IndexItemList mIndexItems;

    public IndexListWrapper(@Attribute(name = "o") int ownerId, @Attribute(name = "id") int magId) {
        mOwnerId = ownerId;
        mMagId = magId;
    }

    @Attribute(name = "o")
    public int getOwnerId() {
        return mOwnerId;
    }

    @Attribute(name = "id")
    public int getMagId() {
        return mMagId;
    }

    public IndexItemList getIndexItemList() {
        return mIndexItems;
    }

}
