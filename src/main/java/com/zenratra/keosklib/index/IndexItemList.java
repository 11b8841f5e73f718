/*
 * Holds the entries under an index element, plus an optional zip attribute naming the archive of
 * index images. The list is inline, so each entry element sits directly under index with no extra
 * wrapper element.
 */
package com.zenratra.keosklib.index;

import com.zenratra.keosklib.XmlModel;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model for the list of entries in the INDEX.xml file
 */
@Root(name = "index")
public class IndexItemList implements XmlModel {

    private final ArrayList<IndexItem> mIndexItemList;

    private final String mIndexImagesZipFileName;

    public IndexItemList(@Attribute(name = "zip", required = false) String zipFileName,
            @ElementList(inline = true) ArrayList<IndexItem> indexItemList) {
        mIndexImagesZipFileName = zipFileName;
        mIndexItemList = indexItemList;
    }

    @Attribute(name = "zip", required = false)
    public String getIndexImagesZipFileName() {
        return mIndexImagesZipFileName;
    }

    @ElementList(inline = true)
    public ArrayList<IndexItem> getIndexItemList() {
        return mIndexItemList;
    }

    /**
     * Builds the zip location for the given owner and magazine from the stored zip name, which is
     * null when the attribute was absent; how the URL is put together is left to Util.
     */
    public String getIndexImagesZipFileName(int ownerId, String magId) {
        return Util
                .getIndexZipFileUrl(ownerId, magId, mIndexImagesZipFileName);
    }
}
