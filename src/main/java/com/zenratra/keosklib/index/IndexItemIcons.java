package com.zenratra.keosklib.index;

import com.zenratra.keosklib.XmlModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The media icons of an index entry: {@code <icons video="1" audio="0" link="0" download="0" gallery="1"/>}.
 * The index XML is read without a boolean matcher, so the values are kept as text and both "1" and
 * "true" count as set.
 */
@Root(name = "icons", strict = false)
public class IndexItemIcons implements XmlModel {

    @Attribute(name = "video", required = false)
    private String mVideo;

    @Attribute(name = "audio", required = false)
    private String mAudio;

    @Attribute(name = "link", required = false)
    private String mLink;

    @Attribute(name = "download", required = false)
    private String mDownload;

    @Attribute(name = "gallery", required = false)
    private String mGallery;

    public boolean hasVideo() {
        return isSet(mVideo);
    }

    public boolean hasAudio() {
        return isSet(mAudio);
    }

    public boolean hasLink() {
        return isSet(mLink);
    }

    public boolean hasDownload() {
        return isSet(mDownload);
    }

    public boolean hasGallery() {
        return isSet(mGallery);
    }

    /**
     * "1" must match exactly, while "true" matches in any case. "0", "yes" and a missing attribute
     * (null) all count as not set.
     */
    private static boolean isSet(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
