package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.XmlModel;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One image of a gallery object (the inline image entries of a page object); the list is handed
 * to the gallery screen.
 */
@Root(name = "image")
public class MagazineGalleryObject implements XmlModel, Serializable {
    private static final long serialVersionUID = 1L;

    @Attribute(name = "filename", required = false)
    private String mFileName;

    @Attribute(name = "subtext", required = false)
    private String mSubText;

    public String getFileName() {
        return mFileName;
    }

    public String getSubText() {
        return mSubText;
    }
}
