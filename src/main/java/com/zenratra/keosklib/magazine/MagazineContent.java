/*
 * Models the root mag element of a magazine's XML description. Simple XML passes the read-only
 * identity attributes into the annotated constructor and fills the settings, the page list, the
 * optional back page and two optional attributes directly into fields. The parent links between
 * nested content boxes are not part of the XML, so setUpContentBoxRelations must be called after
 * parsing to walk every page and create them. The class is also Serializable, so a parsed instance
 * can be stored and restored as a whole.
 */
package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.XmlModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "mag")
public class MagazineContent implements XmlModel, Serializable {
    private static final long serialVersionUID = 1L;

    private final String mMagId;

    private final int mOwnerId;

    private final int mGroupId;

    private final int mPageCount;

    @Attribute(name = "crc", required = false)
    private String mCrc;

    @Element(name = "settings", required = true)
    private MagazineSettings mSettings;

    @ElementList(name = "pages", required = true)
    private ArrayList<MagazinePage> mPageList;

    @Element(name = "back", required = false)
    private MagazinePage mBackObjects;

    @Attribute(name = "thumbs", required = false)
    private String mThumbs;


    /**
     * Simple XML builds the object through this constructor, matching each parameter to the
     * attribute of the same name. The getters repeat those names, so each parameter has a matching
     * annotated property, as constructor injection needs.
     */
    public MagazineContent(
            @Attribute(name = "id") String magId,
            @Attribute(name = "o") int ownerId,
            @Attribute(name = "g") int groupId,
            @Attribute(name = "npt") int pageCount) {
        mMagId = magId;
        mOwnerId = ownerId;
        mGroupId = groupId;
        mPageCount = pageCount;
    }

    @Attribute(name = "id")
    public String getMagId() {
        return mMagId;
    }

    @Attribute(name = "o")
    public int getOwnerId() {
        return mOwnerId;
    }

    @Attribute(name = "g")
    public int getGroupId() {
        return mGroupId;
    }

    @Attribute(name = "npt")
    public int getPageCount() {
        return mPageCount;
    }

    public String getCrc() {
        return mCrc;
    }

    /**
     * Null and the empty string both count as no thumbnails, so after setHasThumbs(false) this
     * returns false.
     */
    public boolean hasThumbnails() {
        return mThumbs != null && !"".equals(mThumbs);
    }

    public void setHasThumbs(boolean hasThumbs) {
        mThumbs = hasThumbs ? "THUMBS.zip" : "";
    }

    public MagazineSettings getSettings() {
        return mSettings;
    }

    public List<MagazinePage> getPageList() {
        return mPageList;
    }

    public MagazinePage getBackObjects() {
        return mBackObjects;
    }

    /**
     * Call once after parsing; it only delegates, page by page, and each page links the content
     * boxes in its own object tree.
     */
    public void setUpContentBoxRelations() {
        for (MagazinePage page : mPageList) {
            page.setUpContentBoxRelations();
        }
    }
}
