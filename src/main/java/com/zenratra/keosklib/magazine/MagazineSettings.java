/*
 * Holds the magazine-wide settings element. The title and page dimensions arrive through the
 * constructor and are kept final, while Simple XML fills the two-page start flag and the animation
 * type directly into fields. startsWith2Pages turns an absent flag into false. AnimationType maps
 * its text forms back to constants the same way the lookup enums in MagazinePageObject do.
 */
package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.XmlModel;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "settings")
public class MagazineSettings implements XmlModel, Serializable {
    private static final long serialVersionUID = 1L;

    private final String mTitle;

    private final int mPageWidth;

    private final int mPageHeight;

    @Element(name = "startWith2Pages", required = false)
    private Boolean mStartsWith2Pages;

    @Element(name = "animation")
    private AnimationType mAnimationType;

    /**
     * These three elements, like animation, use the framework's default of required, so parsing
     * fails if any of them is missing. The title is read as character data, and the getters repeat
     * each name so every parameter has a matching annotated property.
     */
    public MagazineSettings(
            @Element(name = "title", data = true) String title,
            @Element(name = "pageWidth") int pageWidth,
            @Element(name = "pageHeight") int pageHeight) {
        mTitle = title;
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
    }

    @Element(name = "title")
    public String getTitle() {
        return mTitle;
    }

    @Element(name = "pageWidth")
    public int getPageWidth() {
        return mPageWidth;
    }

    @Element(name = "pageHeight")
    public int getPageHeight() {
        return mPageHeight;
    }

    /**
     * The field is null when startWith2Pages is absent, and that reads as false.
     */
    public boolean startsWith2Pages() {
        return mStartsWith2Pages != null ? mStartsWith2Pages : false;
    }

    public AnimationType getAnimationType() {
        return mAnimationType;
    }

    public enum AnimationType {
        FADE("fade"),
        MOVE("move"),
        NONE("none");
        /**
         * Filled once at class initialisation: get("fade") returns FADE, while unknown or
         * differently cased text returns null.
         */
        private static final Map<String, AnimationType> LOOKUP = new HashMap<String, AnimationType>();

        static {
            for (AnimationType type : EnumSet.allOf(AnimationType.class)) {
                LOOKUP.put(type.getType(), type);
            }
        }

        private String mType;

        AnimationType(String type) {
            mType = type;
        }

        /**
         * Returns a type entry for the given string. Returns null if there is no match.
         *
         * @param type
         * @return the entry matching the given string, null if there is no match
         */
        public static AnimationType get(String type) {
            return LOOKUP.get(type);
        }

        public String getType() {
            return mType;
        }
    }
}
