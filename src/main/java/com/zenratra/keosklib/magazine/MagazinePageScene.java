package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.XmlModel;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One zoom tool scene of a page (an entry of the page's scenes list): a rectangle in unscaled page
 * pixels that the zoom tool moves to.
 */
@Root(name = "scene")
public class MagazinePageScene implements XmlModel, Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute(name = "x", required = false)
    private float mSceneX;

    @Attribute(name = "y", required = false)
    private float mSceneY;

    @Attribute(name = "width", required = false)
    private float mSceneWidth;

    @Attribute(name = "height", required = false)
    private float mSceneHeight;

    public float getSceneX() {
        return mSceneX;
    }

    public float getSceneY() {
        return mSceneY;
    }

    public float getSceneWidth() {
        return mSceneWidth;
    }

    public float getSceneHeight() {
        return mSceneHeight;
    }
}
