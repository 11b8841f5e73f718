/*
 * Describes one item on a page as a flat set of optional XML attributes: an image, text, audio,
 * video, a share panel, a content box and so on. Which attributes matter depends on the object
 * type. Content boxes can hold a nested objects list of this same class, so objects form a tree,
 * and setUpContentBoxRelations walks it to give each nested content box a link to the box that
 * contains it. Some fields are runtime-only and never read from XML: the PDF file item, the
 * article area, the parent link and the cache of parsed start pages. A few getters derive values:
 * decoded links, colors with alpha, and whether the item starts on a given page.
 */
package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.XmlModel;
import com.zenratra.keosklib.serverapi.article.ArticleArea;
import com.zenratra.keosklib.serverapi.viewer.PdfFileItemIdList;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class MagazinePageObject implements XmlModel, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Runtime-only, like mArticleArea below: with no XML annotation, both stay null until their
     * setters are called.
     */
    private PdfFileItemIdList.PdfFileItem mPdfFileItem;

    private ArticleArea mArticleArea;

    /**
     * Decides which other attributes are meaningful. MagazinePage and setUpContentBoxRelations
     * compare it against CONTENTBOX, so an object with a null type is never treated as a box.
     */
    @Attribute(name = "type", required = false)
    private ObjectType mObjectType;

    /**
     * Boxed, so an absent attribute leaves it null rather than 0.
     */
    @Attribute(name = "page", required = false)
    private Integer mPage;

    @Attribute(name = "id", required = false)
    private int mId;

    @Attribute(name = "text", required = false)
    private String mText;

    @Attribute(name = "x", required = false)
    private float mX;

    @Attribute(name = "y", required = false)
    private float mY;

    @Attribute(name = "scaleX", required = false)
    private float mScaleX;

    @Attribute(name = "scaleY", required = false)
    private float mScaleY;

    @Attribute(name = "width", required = false)
    private float mWidth;

    @Attribute(name = "height", required = false)
    private float mHeight;

    /**
     * Defaults to -1, so an absent attribute stays distinct from an explicit 0; isAnimated is true
     * only for 1.
     */
    @Attribute(name = "animated", required = false)
    private int mAnimated = -1;

    @Attribute(name = "effect", required = false)
    private EffectType mEffectType;

    @Attribute(name = "effectColor", required = false)
    private int mEffectColor;

    @Attribute(name = "size", required = false)
    private int mFontSize;

    @Attribute(name = "color", required = false)
    private int mColor;

    @Attribute(name = "sharpness", required = false)
    private int mSharpness;

    @Attribute(name = "thickness", required = false)
    private int mThickness;

    /**
     * getColorWithAlpha scales this by 255/100, so the range 0 to 100 maps onto the full alpha
     * byte.
     */
    @Attribute(name = "alpha", required = false)
    private float mAlpha;

    @Attribute(name = "filename", required = false)
    private String mFileName;

    @Attribute(name = "file2", required = false)
    private String mFile2;

    @Attribute(name = "link", required = false)
    private String mLink;

    @Attribute(name = "runItem", required = false)
    private String mRunItem;

    @Attribute(name = "gotoDoublePage", required = false)
    private int mGotoDoublePage;

    /**
     * Boolean wrappers stay null when their attribute is absent. getAutoStart, getStopOnOther and
     * isTransparentPdf turn null into false, but the other Boolean getters return it unchanged, so
     * their callers must handle null.
     */
    @Attribute(name = "autostart", required = false)
    private Boolean mAutostart;

    @Attribute(name = "stopOnOther", required = false)
    private Boolean mStopOnOther;

    @Attribute(name = "youtube", required = false)
    private String mYoutubeLink;

    @Attribute(name = "hideBack", required = false)
    private Boolean mIsTransparentPdf;

    @Attribute(name = "loop", required = false)
    private Boolean mLoopAudio;

    @Attribute(name = "loopVideo", required = false)
    private Boolean mLoopVideo;

    @Attribute(name = "showPlayer", required = false)
    private Boolean mShowPlayer;

    @Attribute(name = "showControls", required = false)
    private Boolean mShowControls;

    @Attribute(name = "blink", required = false)
    private Boolean mShowVideoFullscreen;

    @Attribute(name = "playerType", required = false)
    private PlayerType mPlayerType;

    @Attribute(name = "playerSize", required = false)
    private int mPlayerSize;

    @Attribute(name = "gallery", required = false)
    private int mGallery;

    /**
     * Inline list: the image entries sit directly inside this object's element, with no wrapping
     * element.
     */
    @ElementList(entry = "image", inline = true, required = false)
    private List<MagazineGalleryObject> mGalleryImageObjects;

    @Attribute(name = "displayColor", required = false)
    private int mDisplayColor;

    @Attribute(name = "buttonColor", required = false)
    private int mButtonColor;

    @Attribute(name = "name", required = false)
    private String mName;

    @Attribute(name = "closeOnClick", required = false)
    private Boolean mCloseOnClick;

    @Attribute(name = "uniqueID", required = false)
    private String mUniqueID;

    @Attribute(name = "remainOpen", required = false)
    private Boolean mRemainOpen;

    @Attribute(name = "startWithContainer", required = false)
    private Boolean mStartWithContainer;

    @Attribute(name = "startOnPage", required = false)
    private int mStartOnPage;

    /**
     * Comma-separated page numbers, checked by shouldStartOnPage together with the single
     * mStartOnPage.
     */
    @Attribute(name = "startOnPages", required = false)
    private String mStartOnPages;

    @Attribute(name = "transition", required = false)
    private ContentBoxTransition mTransition;

    @Attribute(name = "direction", required = false)
    private ContentBoxTransitionDirection mDirection;

    @Attribute(name = "facebook", required = false)
    private Boolean mFacebook;

    @Attribute(name = "myspace", required = false)
    private Boolean mMyspace;

    @Attribute(name = "digg", required = false)
    private Boolean mDigg;

    @Attribute(name = "delicious", required = false)
    private Boolean mDelicious;

    @Attribute(name = "linkedin", required = false)
    private Boolean mLinkedin;

    @Attribute(name = "stumbleupon", required = false)
    private Boolean mStumbleupon;

    @Attribute(name = "twitter", required = false)
    private Boolean mTwitter;

    @Attribute(name = "orientation", required = false)
    private RecommendOrientation mOrientation;

    @Attribute(name = "textColor", required = false)
    private Integer mTextColor;

    @Attribute(name = "moreText", required = false)
    private String mMoreText;

    @Attribute(name = "menu", required = false)
    private Boolean mMenu;

    @Attribute(name = "showCloseButton", required = false)
    private Boolean mShowCloseButton;

    /**
     * Parsed form of mStartOnPages, built on the first shouldStartOnPage call and reused after
     * that.
     */
    private int[] mStartOnPagesArray;

    /**
     * Has the same element shape as MagazinePage's objects list, which lets a content box hold
     * objects, including further content boxes.
     */
    @ElementList(name = "objects", required = false)
    private ArrayList<MagazinePageObject> mObjectList;

    /**
     * Set by setUpContentBoxRelations for content boxes nested inside another content box, or
     * directly through setParentContentBox; otherwise null.
     */
    private MagazinePageObject mParentContentBox;

    public ObjectType getObjectType() {
        return mObjectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.mObjectType = objectType;
    }

    public int getId() {
        return this.mId;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFile2() {
        return mFile2;
    }

    /**
     * Returns the link URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b". A malformed
     * escape such as "50%" makes decode throw IllegalArgumentException, and the raw value is
     * returned instead. The UnsupportedEncodingException branch exists only because decode
     * declares that checked exception.
     */
    public String getLink() {
        if (mLink == null) {
            return null;
        }
        String retval = mLink;
        try {
            retval = (URLDecoder.decode(mLink, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return retval;
    }

    public int getGotoDoublePage() {
        return mGotoDoublePage;
    }

    public int getEffectColor() {
        return mEffectColor;
    }

    public EffectType getEffectType() {
        return mEffectType;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public String getText() {
        return mText;
    }

    public int getThickness() {
        return mThickness;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getSharpness() {
        return mSharpness;
    }

    public Boolean getLoopAudio() {
        return mLoopAudio;
    }

    public Boolean getLoopVideo() {
        return mLoopVideo;
    }

    public Boolean getShowPlayer() {
        return mShowPlayer;
    }

    public Boolean getShowControls() {
        return mShowControls;
    }

    public boolean isTransparentPdf() {
        return mIsTransparentPdf != null ? mIsTransparentPdf : false;
    }

    public String getYoutubeLink() {
        return mYoutubeLink;
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public Boolean showVideoFullscreen() {
        return mShowVideoFullscreen;
    }

    /**
     * Only the value 1 counts; an absent attribute leaves 0, which reads as false.
     */
    public boolean isGallery() {
        return mGallery == 1;
    }

    public boolean isAnimated() {
        return mAnimated == 1;
    }

    public List<MagazineGalleryObject> getGalleryImageList() {
        return mGalleryImageObjects;
    }

    public int getDisplayColor() {
        return mDisplayColor;
    }

    public int getbuttonColor() {
        return mButtonColor;
    }

    public String getName() {
        return mName;
    }

    public int getPlayerSize() {
        return mPlayerSize;
    }

    public boolean getAutoStart() {
        return mAutostart != null ? mAutostart : false;
    }

    public boolean getStopOnOther() {
        return mStopOnOther != null ? mStopOnOther : false;
    }

    /**
     * Scales mAlpha by 255/100, truncates the result to int and shifts it into the top byte, then
     * ORs in the color. E.g. alpha 50 gives 127 (0x7F), so color 0x336699 becomes 0x7F336699;
     * alpha 100 gives 0xFF000000.
     */
    public int getColorWithAlpha() {
        final int alpha = (int) ((mAlpha / 100) * 255) << 24;
        return alpha | mColor;
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.mUniqueID = uniqueID;
    }

    public Boolean getShowCloseButton() {
        return mShowCloseButton;
    }

    public void setShowCloseButton(Boolean showCloseButton) {
        mShowCloseButton = showCloseButton;
    }

    public Boolean getCloseOnClick() {
        return mCloseOnClick;
    }

    public PdfFileItemIdList.PdfFileItem getPdfFileItem() {
        return mPdfFileItem;
    }

    public void setPdfFileItem(PdfFileItemIdList.PdfFileItem pdfFileItem) {
        this.mPdfFileItem = pdfFileItem;
    }

    public void setCloseOnClick(Boolean closeOnClick) {
        this.mCloseOnClick = closeOnClick;
    }

    public Boolean getRemainOpen() {
        return mRemainOpen;
    }

    public void setRemainOpen(Boolean remainOpen) {
        this.mRemainOpen = remainOpen;
    }

    public Boolean getStartWithContainer() {
        return mStartWithContainer;
    }

    public void setStartWithContainer(Boolean startWithContainer) {
        mStartWithContainer = startWithContainer;
    }

    public int getStartOnPage() {
        return mStartOnPage;
    }

    public void setStartOnPage(int startOnPage) {
        mStartOnPage = startOnPage;
    }

    public String getStartOnPages() {
        return mStartOnPages;
    }

    public void setStartOnPages(String startOnPages) {
        mStartOnPages = startOnPages;
    }

    public String getRunItem() {
        return mRunItem;
    }

    public void setRunItem(String runItem) {
        mRunItem = runItem;
    }

    public ContentBoxTransition getTransition() {
        return mTransition;
    }

    public void setTransition(ContentBoxTransition transition) {
        mTransition = transition;
    }

    public void setArticleArea(final ArticleArea articleArea) {
        mArticleArea = articleArea;
    }

    public ArticleArea getArticleArea() {
        return mArticleArea;
    }

    public ContentBoxTransitionDirection getDirection() {
        return mDirection;
    }

    public void setDirection(ContentBoxTransitionDirection direction) {
        mDirection = direction;
    }

    public ArrayList<MagazinePageObject> getObjectList() {
        return mObjectList;
    }

    public MagazinePageObject getParentContentBox() {
        return mParentContentBox;
    }

    public void setParentContentBox(MagazinePageObject object) {
        mParentContentBox = object;
    }

    /**
     * Recursive: each nested content box gets this object as its parent and then links its own
     * children, so chains of boxes are linked to any depth. Children of other types are left
     * without a parent.
     */
    public void setUpContentBoxRelations() {
        if (mObjectList != null) {
            for (MagazinePageObject object : mObjectList) {
                if (object.getObjectType() == ObjectType.CONTENTBOX) {
                    object.setParentContentBox(this);
                    object.setUpContentBoxRelations();
                }
            }
        }
    }

    /**
     * Checks the single start page first, then the comma-separated list, which is parsed into
     * mStartOnPagesArray. E.g. "3,5,8" becomes {3, 5, 8}, so pageNumber 5 returns true.
     * mStartOnPage defaults to 0, so page 0 matches whenever that attribute is absent.
     */
    public boolean shouldStartOnPage(final int pageNumber) {
        if (mStartOnPage == pageNumber) {
            return true;
        }
        // The array is built only once, so setStartOnPages must be called before the first check
        // to have any effect.
        if (mStartOnPagesArray == null) {
            if (mStartOnPages != null) {
                // Entries must be plain integers: an empty string, a space as in "3, 5", or any
                // other text makes Integer.parseInt throw NumberFormatException out of this
                // method.
                final String[] split = mStartOnPages.split(",");
                mStartOnPagesArray = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    mStartOnPagesArray[i] = Integer.parseInt(split[i]);
                }
            }
        }
        if (mStartOnPagesArray != null) {
            for (int i = 0; i < mStartOnPagesArray.length; i++) {
                if (mStartOnPagesArray[i] == pageNumber) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean getFacebook() {
        return mFacebook;
    }

    public Boolean getMyspace() {
        return mMyspace;
    }

    public Boolean getTwitter() {
        return mTwitter;
    }

    public Boolean getDelicious() {
        return mDelicious;
    }

    public Boolean getDigg() {
        return mDigg;
    }

    public Boolean getLinkedin() {
        return mLinkedin;
    }

    public Boolean getStumbleupon() {
        return mStumbleupon;
    }

    /**
     * Unboxes mPage, so callers may only use this when the page attribute was read.
     */
    public int getPage() {
        return mPage;
    }

    public RecommendOrientation getOrientation() {
        return mOrientation;
    }

    /**
     * Like getPage, this unboxes its field, then forces the alpha byte to 0xFF; e.g. 0x00FF00
     * becomes 0xFF00FF00.
     */
    public int getTextColor() {
        return mTextColor | 0xFF000000;
    }

    public String getMoreText() {
        return mMoreText;
    }

    public Boolean getMenu() {
        return mMenu;
    }

    /**
     * Each constant carries its text form, and get maps that text back to a constant through a map
     * filled once when the enum class initialises.
     */
    public enum ObjectType {
        IMAGE("image"),
        AUDIO("audio"),
        VIDEO("video"),
        TEXT("text"),
        RICH_TEXT("richtext"),
        RECOMMEND("recommend"),
        CONTENTBOX("contentbox"),
        MAG("mag"),
        ARTICLE_AREA("articleArea"),
        UNSUPPORTED("unsupported");

        /**
         * Keys are case-sensitive: get("contentbox") finds CONTENTBOX, but get("ContentBox")
         * returns null.
         */
        private static final Map<String, ObjectType> LOOKUP = new HashMap<String, ObjectType>();

        static {
            // EnumSet.allOf yields every constant, and the text forms here are distinct, so no
            // entry overwrites another.
            for (ObjectType type : EnumSet.allOf(ObjectType.class)) {
                LOOKUP.put(type.getType(), type);
            }
        }

        private final String mType;

        ObjectType(final String type) {
            this.mType = type;
        }

        /**
         * Returns a type entry for the given string. Returns null if there is no match.
         *
         * @param type
         * @return the entry matching the given string, null if there is no match
         */
        public static ObjectType get(final String type) {
            return LOOKUP.get(type);
        }

        public String getType() {
            return mType;
        }
    }

    /**
     * Follows the same lookup pattern as ObjectType; the text form of THREE_DIMENSION is "3d", not
     * its constant name.
     */
    public enum EffectType {
        NONE("none"),
        DROP_SHADOW("dropShadow"),
        GLOW("glow"),
        BLUR("blur"),
        BLINK("blink"),
        THREE_DIMENSION("3d"),
        HOLOGRAM("hologram"),
        PULSE("pulse");
        private static final Map<String, EffectType> LOOKUP = new HashMap<String, EffectType>();

        static {
            for (EffectType type : EnumSet.allOf(EffectType.class)) {
                LOOKUP.put(type.getType(), type);
            }
        }

        private String mType;

        EffectType(String type) {
            this.mType = type;
        }

        /**
         * Returns a type entry for the given string. Returns null if there is no match.
         *
         * @param type
         * @return the entry matching the given string, null if there is no match
         */
        public static EffectType get(String type) {
            return LOOKUP.get(type);
        }

        public String getType() {
            return mType;
        }
    }

    /**
     * These constants are written in lower case and have no separate text form, unlike the enums
     * with lookup maps.
     */
    public enum ContentBoxTransition {
        zoom,
        rotation,
        fade,
        move,
        slide,
        show
    }

    public enum ContentBoxTransitionDirection {
        tl,
        tr,
        bl,
        br,
        none
    }

    public enum RecommendOrientation {
        hor,
        ver
    }

    /**
     * The text forms are the digits "0" to "2": get("1") returns TYPE_1, and any other string
     * returns null.
     */
    public enum PlayerType {
        TYPE_0("0"),
        TYPE_1("1"),
        TYPE_2("2");

        private static final Map<String, PlayerType> LOOKUP = new HashMap<String, PlayerType>();

        static {
            for (PlayerType type : EnumSet.allOf(PlayerType.class)) {
                LOOKUP.put(type.getType(), type);
            }
        }

        private final String mType;

        PlayerType(final String type) {
            this.mType = type;
        }

        /**
         * Returns a type entry for the given string. Returns null if there is no match.
         *
         * @param type
         * @return the entry matching the given string, null if there is no match
         */
        public static PlayerType get(final String type) {
            return LOOKUP.get(type);
        }

        public String getType() {
            return mType;
        }
    }
}
