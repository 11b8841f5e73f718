/*
 * Holds one page of the magazine, all read by Simple XML: flag attributes stored as ints, a
 * background color, and optional lists of page objects and scenes. Two more values, the page group
 * number and the article flag, are not in the XML; callers set them afterwards through their
 * setters. setUpContentBoxRelations is this page's step in linking content boxes: it passes over
 * the top-level objects and hands each content box to its own recursive linking.
 */
package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.XmlModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "page")
public class MagazinePage implements XmlModel, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Flags arrive as ints, and the boolean getters treat only the value 1 as true, so an absent
     * attribute (0) or any other number reads as false.
     */
    @Attribute(name = "allowAnimation", required = false)
    private int mAllowAnimation;

    @Attribute(name = "showTexts", required = false)
    private int mShowTexts;

    @Attribute(name = "id", required = false)
    private int mPageNumber;

    @Attribute(name = "color", required = false)
    private int mColor;
    @ElementList(name = "objects", required = false)
    private ArrayList<MagazinePageObject> mObjectList;

    @ElementList(name = "scenes", required = false)
    private ArrayList<MagazinePageScene> mScenesList;

    /**
     * calculated field, not read from the XML
     */
    private int mPageGroupNumber;

    /**
     * Not bound to XML, so it stays false until setHasArticle is called.
     */
    private boolean mHasArticle;

    public MagazinePage() {

    }

    public MagazinePage(@Attribute(name = "id") int number) {
        mPageNumber = number;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public int getPageGroupNumber() {
        return mPageGroupNumber;
    }

    public void setPageGroupNumber(int pageGroupNumber) {
        mPageGroupNumber = pageGroupNumber;
    }

    public boolean getAllowAnimation() {
        return mAllowAnimation == 1;
    }

    public boolean showTexts() {
        return mShowTexts == 1;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public int getColor() {
        return mColor;
    }

    public void setObjectList(ArrayList<MagazinePageObject> mObjectList) {
        this.mObjectList = mObjectList;
    }

    public ArrayList<MagazinePageObject> getObjectList() {
        return mObjectList;
    }

    public ArrayList<MagazinePageScene> getScenesList() {
        return mScenesList;
    }

    public void setScenesList(ArrayList<MagazinePageScene> mScenesList) {
        this.mScenesList = mScenesList;
    }

    /**
     * Forces the top byte to 0xFF so the color is fully opaque; e.g. color 0x336699 becomes
     * 0xFF336699.
     */
    public int getColorForView() {
        return getColor() | 0xFF000000;
    }

    public void setHasArticle(boolean hasArticle) {
        mHasArticle = hasArticle;
    }

    public boolean hasArticle() {
        return mHasArticle;
    }

    /**
     * Top-level content boxes get no parent here; only content boxes nested inside them receive
     * one, inside the object's own method. A missing objects list is skipped.
     */
    public void setUpContentBoxRelations() {
        if (mObjectList != null) {
            for (MagazinePageObject object : mObjectList) {
                if (object.getObjectType() == MagazinePageObject.ObjectType.CONTENTBOX) {
                    object.setUpContentBoxRelations();
                }
            }
        }

    }
}
