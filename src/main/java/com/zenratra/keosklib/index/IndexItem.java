/*
 * Holds one index entry read by the Simple XML framework. The from and to page numbers and the
 * image name arrive as attributes through the constructor, and section and headline arrive as
 * optional child elements, while description and icons are filled straight into fields. The
 * getters repeat the constructor annotations, so the same names are used when an object is written
 * back out. Owner and magazine ids are not part of the entry XML; IndexXmlDownloader sets them
 * after parsing the surrounding mag element.
 */
package com.zenratra.keosklib.index;

import com.zenratra.keosklib.XmlModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Model for an entry in the INDEX.xml file
 */
@Root(name = "entry")
public class IndexItem implements XmlModel {

    private final int mFrom;
    /**
     * A value of zero or less makes IndexItemView show only the from page, with no range.
     */
    private final int mTo;
    private final String mImageFileName;

    @Element(name = "description", required = false)
    private String mDescription;

    /**
     * This is a required element, so parsing fails if an entry lacks icons; IndexItemView calls
     * its methods without a null check.
     */
    @Element(name = "icons")
    private IndexItemIcons mIndexItemIcons;

    /**
     * Stays 0 until setOwnerId is called. IndexListView reads it from the first entry to build the
     * INDEX.zip URL.
     */
    private int mOwnerId;

    /**
     * Set as the decimal string of the mag id, and used by ListViewAdapter to locate the index
     * image folder.
     */
    private String mMagId;

    private final String mSection;

    private final String mHeadline;

    public IndexItem(@Attribute(name = "from") int from,
            @Attribute(name = "to") int to,
            @Attribute(name = "image") String imageFileName,
            @Element(name = "section",required = false) String section,
            @Element(name = "headline", data=true,required = false) String headline) {
        mFrom = from;
        mTo = to;
        mImageFileName = imageFileName;
        mSection = section;
        mHeadline = headline;
    }

    @Attribute(name = "from")
    public int getFrom() {
        return mFrom;
    }

    @Attribute(name = "to")
    public int getTo() {
        return mTo;
    }

    @Attribute(name = "image")
    public String getImageFileName() {
        return mImageFileName;
    }

    @Element(name = "section",required = false)
    public String getSection() {
        return mSection;
    }

    @Element(name = "headline", required = false)
    public String getHeadline() {
        return mHeadline;
    }

    public String getDescription() {
        return mDescription;
    }

    public IndexItemIcons getIndexItemIcons() {
        return mIndexItemIcons;
    }

    public int getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(int ownerId) {
        mOwnerId = ownerId;
    }

    public String getMagId() {
        return mMagId;
    }

    public void setMagId(String magId) {
        mMagId = magId;
    }

    @Override
    public String toString() {
        return "From: " + getFrom() + ", To: " + getTo() + ", Image: " + getImageFileName() + ", Section: "
                + getSection() + ", Headline: \"" + getHeadline() + '"';
    }
}
