package com.zenratra.keosklib.viewer.elements;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.FileDownloader;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazineObjectEventInterface;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.magazine.MagazineSettings;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxBroadcastReceiver;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxDispatcher;
import com.zenratra.keosklib.viewer.elements.effect.MagazineElementEffectAnimation;
import com.zenratra.keosklib.viewer.gallery.MagazineGalleryActivity;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.pages.DoublePageLayout;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;
import com.zenratra.keosklib.viewer.util.VisibilityChangeListener;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * MagazineElement is an UI-Element defined in the Magazine (like Image,Links,Gallery,Video...)
 * This Class provides common methods to load and display the content in the container view.
 */
public abstract class MagazineElement extends ZoomContentFrameLayout
        implements VisibilityChangeListener {

    private static final String LOG_TAG = MagazineElement.class.getSimpleName();

    public static final int OBJECT_ANIMATION_DELAY_INTERVAL = 200;

    private static final int PROGRESS_BAR_PIXEL_WIDTH = 25;
    private static final int PROGRESS_BAR_PIXEL_HEIGHT = 25;

    private static final int OBJECT_ANIMATION_DURATION = 500; //in ms

    /**
     * The @pageObject defined in JSON
     */
    protected MagazinePageObject mPageObject;

    /**
     * mMagazineObjectsContainerParent is the Parent View
     */
    protected MagazineObjectsContainerAbstract mMagazineObjectsContainerParent;

    /**
     * mZOrder defines the depth of the element: the higher it is, the later it will be drawn
     */
    protected int mZOrder;

    /**
     * mLoaded determines if content has been loaded
     */
    protected boolean mLoaded;

    /**
     * mPreloaded defines if this element has been preloaded
     */
    protected boolean mPreloaded;

    /**
     * mVisible defines if this element is visible
     */
    protected boolean mVisible = false;

    /**
     * mObjectVisibility defines if this element is currently shown
     */
    private boolean mObjectVisibility;

    /**
     * mMustAnimate defines if the element should be animated
     */
    protected boolean mMustAnimate = false;

    /**
     * mLoadTask is the LoadManager Task that was used to load the data for this element
     */
    protected LoadManager.LoadManagerTask mLoadTask;

    /**
     * mPreloadTask is the LoadManager Task that was used to preload the data for this element
     */
    protected LoadManager.LoadManagerTask mPreloadTask;

    /**
     * Reference to the listener notified when the element is done loading its content.
     */
    protected MagazineObjectEventInterface mObjectLoadedListener;

    /**
     * mFileDownloader is a FileDownloader object responsible for downloading the content for this element.
     */
    protected final FileDownloader mFileDownloader;

    /**
     * mOuterElement defines if this element is in a Linkarea on the left or right end or if it lies onscreen
     */
    protected boolean mOuterElement;

    /**
     * Folder for saving downloaded contents
     */
    protected File mDestinationDir = null;

    /**
     * mAboveMagazine determines if this element has to be drawn above the magazine
     */
    protected boolean mAboveMagazine;

    /**
     * A progress bar shown during ContentBox load.
     */
    private ProgressBar mContentBoxLoadProgressBar;

    /**
     * The broadcast handler that registers for ContentBox related events.
     */
    private ContentBoxBroadcastHandler mContentBoxBroadcastHandler;

    /**
     * <code>true</code> if the ContentBox related to this element is currently opened, otherwise
     * <code>false</code>.
     */
    private boolean mContentBoxOpened;

    /**
     * Throws RuntimeException unless the context implements MagazineContainerInterface, because
     * many methods below cast getContext() to it without checking. If Paths.createFolder throws
     * MediaNotMountedException, the error is only printed and mDestinationDir stays null, so
     * subclasses must handle a null destination folder.
     */
    public MagazineElement(Context context) {
        super(context);

        if (!(context instanceof MagazineContainerInterface)) {
            throw new RuntimeException("Activity must implement the " +
                    "MagazineContainerInterface.");
        }

        // The dummy implementation will be always referenced when the loadManagerListener is not
        // set elsewhere.
        mObjectLoadedListener = new DummyObjectLoadedListener();

        this.mFileDownloader = new FileDownloader();

        try {
            this.mDestinationDir = Paths.createFolder(Paths.getPath(getContext(),
                    Paths.PathType.MAGAZINE,
                    "" + ((MagazineContainerInterface) getContext()).getMagazineContent().getMagId())
                    + File.separator);
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Constructor
     *
     * @param context                           The context the view uses.
     * @param pageObject                        mPageObject defines the SwipeView that can contain
     *                                          more MagazineElements
     * @param magazineObjectsContainerParent    The view that uses this MagazineElement
     * @param outerElement                      True if it's placed at the outer page to allow smooth swiping into pages, false if it's on the current visible page
     * @param touchable                         True if the elment can be tapped, false if it can't
     * @param aboveMagazine                     True if the element should be drawn above the magazine, false if the element should be drawn below the magazine
     */
    public MagazineElement(Context context,
                           MagazinePageObject pageObject,
                           MagazineObjectsContainerAbstract magazineObjectsContainerParent,
                           boolean outerElement, boolean touchable, boolean aboveMagazine) {
        this(context);
        this.mPageObject = pageObject;
        this.mOuterElement = outerElement;
        this.mMagazineObjectsContainerParent = magazineObjectsContainerParent;
        this.mAboveMagazine = aboveMagazine;

        // Copies the page object's animated flag at construction. A later setMustAnimate call
        // overrides it.
        this.mMustAnimate = pageObject.isAnimated();

        if (touchable) {
            this.setOnTouchListener(new TouchListener());
        }

        // The ContentBox handler and progress bar exist only for elements with a run item. The
        // code that shows the bar or registers the handler depends on this: setVisible and
        // setLayoutParams test the progress bar for null, and onHandleTouch only reaches it when
        // getRunItem() is not null.
        if (mPageObject.getRunItem() != null) {
            mContentBoxOpened = false;
            mContentBoxBroadcastHandler = new ContentBoxBroadcastHandler();

            mContentBoxLoadProgressBar = new ProgressBar(getContext(),
                    null, android.R.attr.progressBarStyleSmall);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fixed 25x25 pixel indicator, centred in the element. setLayoutParams may shrink it
            // to fit a smaller element.
            params.width = PROGRESS_BAR_PIXEL_WIDTH;
            params.height = PROGRESS_BAR_PIXEL_HEIGHT;
            params.gravity = Gravity.CENTER;
            mContentBoxLoadProgressBar.setLayoutParams(params);
        }
    }

    /**
     * Returns the PageObject of this element.
     *
     * @return
     */
    public MagazinePageObject getPageObject() {
        return mPageObject;
    }

    /**
     * Sets the PageObject of this element.
     *
     * @param mPageObject The PageObject of this element.
     */
    public void setPageObject(MagazinePageObject mPageObject) {
        this.mPageObject = mPageObject;
    }

    /**
     * Gets the z-order of this element.
     *
     * @return
     */
    public int getZOrder() {
        return mZOrder;
    }

    /**
     * Sets the z-order of this element.
     *
     * @param zOrder
     */
    public void setZOrder(int zOrder) {
        this.mZOrder = zOrder;
    }

    /**
     * Loads the element.
     */
    public void load() {
        // Guards against loading twice. The flag is set before loadContent runs, so a reentrant
        // call made during loading does nothing.
        if (!this.mLoaded) {
            this.mLoaded = true;
            loadContent();
        }
    }

    /**
     * Preload the element.
     */
    public void preload() {
        if (!this.mPreloaded) {
            this.mPreloaded = true;
            preloadContent();
        }
    }

    /**
     * Unloads the element.
     */
    public void unload() {
        // Outer elements are never unloaded here. Only unloadOutsideObjects clears them.
        if (mOuterElement) {
            return;
        }
        if (this.mLoaded || this.mPreloaded) {
            this.mLoaded = false;
            this.mPreloaded = false;
            unloadContent();
        }
    }

    /**
     * Unloads the elements from a page on the outside of the ViewPager, pages on the outside should
     * not interfere the performance.
     */
    public void unloadOutsideObjects() {
        // Outer-page counterpart of unload: it ignores mOuterElement and also forces the element
        // hidden before releasing its content.
        if (this.mLoaded || this.mPreloaded) {
            this.mLoaded = false;
            this.mPreloaded = false;
            this.mVisible = false;
            onVisibilityChanged(false);
            if (mContentBoxLoadProgressBar != null) {
                ContentBoxDispatcher.unregisterBroadcastReceiver(
                        getContext(), mContentBoxBroadcastHandler);
                removeView(mContentBoxLoadProgressBar);
                mContentBoxOpened = false;
            }

            unloadOuterElementContent();
        }
    }

    /**
     * Sets the visibility of this element.
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        // Outer elements ignore hide requests, so they stay visible while swiping in from the
        // edge.
        if (mOuterElement && visible == false) {
            return;
        }

        // Do not hide and show the embedded media again,
        if (this.mVisible != visible) {
            // call onVisibilityChanged where subclasses do their job to handle the visibility event.
            this.mVisible = visible;
            onVisibilityChanged(visible);
        }
        // Records the latest request even when mVisible did not change. animateObject starts only
        // if this is true.
        mObjectVisibility = visible;
        // Animated elements start invisible with their children hidden. animateObject reveals them
        // when the animation starts.
        if (mMustAnimate) {
            setVisibility(View.INVISIBLE);
            hideChildren();
        }

        if (mContentBoxLoadProgressBar != null) {
            // Unregisters on hide and registers on show, so ContentBox broadcasts only reach
            // visible elements. Hiding also clears the opened state, so a later tap can reopen the
            // box.
            if (!visible) {
                ContentBoxDispatcher.unregisterBroadcastReceiver(
                        getContext(), mContentBoxBroadcastHandler);
                removeView(mContentBoxLoadProgressBar);
                mContentBoxOpened = false;
            }
            else {
                ContentBoxDispatcher.registerBroadcastReceiver(
                        getContext(), mContentBoxBroadcastHandler);
            }
        }
    }

    /**
     * Obtains if the MagazineElement must be animated when the content has been loaded and initial rendering is done.
     *
     * @param mMustAnimate The boolean value.
     */
    public void setMustAnimate(boolean mMustAnimate) {
        this.mMustAnimate = mMustAnimate;
    }

    /**
     * Gets the value of @mustAnimate property.
     *
     * @return The value of mMustAnimate
     */
    public boolean getMustAnimate() {
        return mMustAnimate;
    }

    /**
     * Obtains if the MagazineElement has to be drawn above the magazine.
     *
     * @return The aboveMagazine property
     */
    public boolean isAboveMagazine() {
        return mAboveMagazine;
    }

    /**
     * Update the origin of the MagazineElement for the given @pageConfiguration;
     * The MagazineElement is for the @pageConfiguration on the left or on the right relative to
     * the displayed Magazine page.
     *
     * @param configuration The display @Configuration used to obtain the page orientation.
     * @param pageLayout    The page layout view object.
     */
    public void updateOriginForConfiguration(Configuration configuration,
                                             DoublePageLayout.DoublePageConfiguration pageLayout) {
        if (mOuterElement) {
            // Determine the page coordinates
            int x = (int) getPageObject().getX();
            int y = (int) getPageObject().getY();
            MagazineContent magazineContent = ((MagazineContainerInterface) this.getContext())
                    .getMagazineContent();

            int page_x = x; // Adjust horizontal position depending on page layout used
            // Adds half the page height to the vertical position. For example, with a page height
            // of 1024 and y = 100, the top margin becomes 612.
            int page_y = y + (magazineContent.getSettings().getPageHeight() / 2);
            int orientation = configuration.orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    // In landscape the element is shifted one page width to the right. In portrait
                    // it shifts only for the two-page and left-page-only layouts.
                    page_x += magazineContent.getSettings().getPageWidth();
                    break;

                case Configuration.ORIENTATION_PORTRAIT:
                    switch (pageLayout) {
                        case TWO_PAGES:
                        case LEFT_PAGE_ONLY:
                            page_x += magazineContent.getSettings().getPageWidth();
                            break;

                        case RIGHT_PAGE_ONLY:
                        default:
                            break;

                    }
                    break;

                default:
                    break;
            }

            // Assumes the element already has FrameLayout.LayoutParams. Any other type throws
            // ClassCastException, and no params gives a NullPointerException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.leftMargin = page_x;
            params.topMargin = page_y;
            setLayoutParams(params);
        }
    }

    private class TouchListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on ACTION_DOWN. Returning true consumes the gesture; returning false lets
            // other listeners handle it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return onHandleTouch();
            }
            return false;
        }
    }

    /**
     * Order of checks with an empty link: gallery, then page jump, then ContentBox, then the
     * article-area toggle. Returns true when a tap action was performed.
     */
    protected boolean onHandleTouch() {
        String link = mPageObject.getLink();
        if (link == null || "".equals(link)) {
            if (mPageObject.isGallery()) {
                if (mPageObject.getGalleryImageList() == null) {
                    return false;
                }
                String magid = ((MagazineContainerInterface) getContext())
                        .getMagazineContent()
                        .getMagId();
                int ownerId = ((MagazineContainerInterface) getContext())
                        .getMagazineContent()
                        .getOwnerId();

                Intent intent = new Intent(this.getContext(),
                        MagazineGalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(MagazineGalleryActivity.MAGAZINE_ID_TAG, magid);
                bundle.putInt(MagazineGalleryActivity.MAGAZINE_OWNER_TAG, ownerId);
                bundle.putSerializable(MagazineGalleryActivity.GALLERY_OBJECT_LIST_TAG,
                        (Serializable) mPageObject.getGalleryImageList());
                intent.putExtras(bundle);
                this.getContext().startActivity(intent);
            } else if (mPageObject.getGotoDoublePage() > 0) {
                ((MagazineContainerInterface) getContext()).jumpToPage(
                        mPageObject.getGotoDoublePage() - 1, false);
            } else if (mPageObject.getRunItem() != null && !mContentBoxOpened) {
                // A repeated tap before the box opens must not add the bar twice, since addView
                // fails for a view that already has a parent.
                if (mContentBoxLoadProgressBar.getParent() == null) {
                    addView(mContentBoxLoadProgressBar);
                }
                // The run item "-1" means close the ContentBox that contains this element instead
                // of opening one.
                if ("-1".equals(mPageObject.getRunItem())) {
                    MagazinePageObject contentBoxPageObject =
                            mMagazineObjectsContainerParent.getPageObject();
                    if (contentBoxPageObject != null &&
                            contentBoxPageObject.getObjectType() == MagazinePageObject.ObjectType.CONTENTBOX) {
                        ContentBoxDispatcher.closeContentBox(
                                getContext(), contentBoxPageObject.getUniqueID(), true);
                    }
                } else {
                    ContentBoxDispatcher.openContentBox(
                            getContext(), mPageObject.getRunItem(), true, true);
                }

            } else {
                // Toggle smarticle for smarticle area
                if (mPageObject.getObjectType() != MagazinePageObject.ObjectType.ARTICLE_AREA) {
                    Intent intent = new Intent();
                    intent.setAction(MagazineElementArticleArea.TOGGLE_ARTICLE_AREAS);
                    this.getContext().sendBroadcast(intent);
                }
                return false;
            } return true;
        } else if (link.startsWith("http") || link.startsWith("mailto")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                try {
                    final MagazineContent content =
                            ((MagazineContainerInterface) getContext()).getMagazineContent();

                    boolean pdfOpened = false;
                    // If a PDF with the same file name was already downloaded into the magazine
                    // folder and is not empty, the local file is opened instead of the URL. No
                    // link statistic is recorded in that case.
                    if (link.endsWith(".pdf")) {
                        String filename = link.substring(link.lastIndexOf("/") + 1);
                        String folderpath = Paths.getPath(getContext(),
                                Paths.PathType.MAGAZINE, content.getMagId());

                        File file = new File(folderpath + File.separator + filename);
                        if (file.exists() && file.length() > 0) {

                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            pdfOpened = true;
                        }
                    }
                    if (!pdfOpened) {
                        // getLink() has already URL-decoded the link; the same link is recorded
                        // in the statistics.
                        intent.setData(Uri.parse(link));
                        // update statistic
                        boolean isStoreMagazine = ((MagazineContainerInterface) getContext())
                                .getIsForSale();
                        Statistics.getInstance().magazineLinkOpenedEvent(
                                getContext(), content.getMagId(), String.valueOf(content.getOwnerId()),
                                isStoreMagazine, link);
                    }
                    this.getContext().startActivity(intent);
                }
                catch (Paths.MediaNotMountedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            catch (ActivityNotFoundException ex) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Adjust the ContentBox ProgressBar layout if necessary
        if (mContentBoxLoadProgressBar != null) {
            int boundSize;
            // Non-positive sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) fall back to the
            // 25-pixel default.
            if (params.width <= 0 || params.height <= 0) {
                boundSize = PROGRESS_BAR_PIXEL_WIDTH;
            }
            else {

                // choose the size of the loading indicator to be either equal to the element size,
                // or the standard size
                int elementBoundSize = Math.min(params.width, params.height);
                // The indicator is a square no larger than 25 pixels or the element's smaller
                // side. For example, a 100x12 element gives a 12x12 bar.
                boundSize = Math.min(
                        PROGRESS_BAR_PIXEL_WIDTH, elementBoundSize);
                boundSize =
                        Math.min(PROGRESS_BAR_PIXEL_HEIGHT, boundSize);
            }

            // update the laypout params of the loading indicator
            FrameLayout.LayoutParams progressParams =
                    (FrameLayout.LayoutParams) mContentBoxLoadProgressBar.getLayoutParams();
            progressParams.width = boundSize;
            progressParams.height = boundSize;
            mContentBoxLoadProgressBar.setLayoutParams(progressParams);
        }
    }

    private void hideChildren() {
        for (int i = 0; i < this.getChildCount() ; i++) {
            this.getChildAt(i).setVisibility(INVISIBLE);
        }
    }

    private void showChildren() {
        for (int i = 0; i < this.getChildCount() ; i++) {
            this.getChildAt(i).setVisibility(VISIBLE);
        }
    }

    /**
     * Starts a animation based on the specified @animationType
     *
     * @param animationType The @AnimationType to use to display the @MagazineElement
     * @param scrollDirection
     */
    public void animateObject(MagazineSettings.AnimationType animationType,
                              int scrollDirection, int delay) {
        // When the animation ends, the element becomes visible, its effect is applied, and only
        // then is the listener told it has been animated.
        final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // Show the previously hidden MagazineElementAbstract
                setVisibility(VISIBLE);
                MagazineElementEffectAnimation.setAnimationEffect(MagazineElement.this,
                        mPageObject.getEffectType());

                // Call the user of this MagazineElement
                mObjectLoadedListener.objectAnimated(MagazineElement.this);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };

        if (mMustAnimate) {
            Animation objDone = null;

            switch (animationType) {
                case FADE:
                    objDone = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in);
                    break;
                case MOVE:
                    // A scroll direction of -1 slides in from the left. Any other value slides in
                    // from the right.
                    if (scrollDirection == -1) {
                        // MagazineContainer view scrolling to the left side
                        objDone = AnimationUtils.loadAnimation(
                                this.getContext(), R.anim.object_from_left);
                    } else {
                        objDone = AnimationUtils.loadAnimation(
                                this.getContext(), R.anim.object_from_right);
                    }
                    break;
                case NONE:
                    // For NONE, and any type without an animation, the listener is notified right
                    // away and the element stays as setVisible left it.
                    mObjectLoadedListener.objectAnimated(this);
                    break;
                default:
                    mObjectLoadedListener.objectAnimated(this);
                    break;
            }

            // Starts only if the element was last asked to be visible and is still hidden. This
            // prevents animating a hidden element, or one that is already showing.
            if (objDone != null && mObjectVisibility && getVisibility() == INVISIBLE) {
                objDone.setStartOffset(delay);
                objDone.setDuration(OBJECT_ANIMATION_DURATION);
                objDone.setAnimationListener(animationListener);
                this.startAnimation(objDone);
                // Children are shown at the start, while the element itself stays INVISIBLE until
                // onAnimationEnd.
                showChildren();
            }
        } else {
            mObjectLoadedListener.objectAnimated(this);
        }
    }

    /**
     * Sets the listener to receive object related notifications.
     *
     * @param objectLoadedListener
     */
    public void setObjectLoadedListener(MagazineObjectEventInterface objectLoadedListener) {
        this.mObjectLoadedListener = objectLoadedListener;
    }

    /**
     * Sets the alpha value for the current element if the alpha value does
     * differ from the default.
     *
     * @param alpha
     */
    protected void setAlphaValue(float alpha) {
        if (!setAlphaHoneycomb(alpha)) {
            setAlphaPreHoneycomb(alpha);
        }
    }

    /**
     * Set the alpha for Android 3.0 devices or above.
     *
     * @param alpha The alpha value ranging from 0 to 1.
     * @return <code>true</code> if the alpha matched that of the page object, or <code>false</code>
     * if a different call should be made to set the alpha.
     */
    protected boolean setAlphaHoneycomb(float alpha) {
        // The argument is ignored. The page object's alpha percentage is applied instead; for
        // example, 60 gives 0.6. Because this always returns true, setAlphaPreHoneycomb is never
        // reached from setAlphaValue.
        setAlpha(mPageObject.getAlpha() / 100f);
        return true;
    }

    /**
     * Set the alpha for Android 2.x devices.
     *
     * @param alpha The alpha value ranging from 0 to 1.
     */
    protected abstract void setAlphaPreHoneycomb(float alpha);

    /**
     * Load the content views showing the content of this {@link MagazineElement} object.
     */
    protected abstract void loadContent();

    /**
     * Preload the content views showing the content of this {@link MagazineElement} object.
     */
    protected abstract void preloadContent();

    /**
     * Caching the content of this {@link MagazineElement} object before the object is visible
     * in the current Magazine double-page.
     */
    protected abstract void unloadOuterElementContent();

    /**
     * Caching the content of the current double-page.
     */
    protected abstract void unloadContent();

    /**
     * Dummy listener.
     */
    private class DummyObjectLoadedListener implements MagazineObjectEventInterface {

        @Override
        public void objectLoaded(MagazineElement element) {
        }

        @Override
        public void objectAnimated(MagazineElement element) {
        }

        @Override
        public void objectRendered(MagazineElementPDF pdfElement) {
        }

    }

    /**
     * Broadcast receiver for ContentBox related events.
     */
    private class ContentBoxBroadcastHandler extends ContentBoxBroadcastReceiver {

        @Override
        protected void onOpenContentBox(String contentBoxId, boolean withAnimation) {}

        @Override
        protected void onContentBoxOpened(String contentBoxId) {
            // Reacts only to events for this element's own run item. Other boxes leave the
            // indicator alone.
            if (mPageObject.getRunItem() != null && mPageObject.getRunItem().equals(contentBoxId)) {
                Log.d(LOG_TAG, String.format(Locale.US, "%s: content box opened: %s",
                        mPageObject.getFileName(), contentBoxId));
                removeView(mContentBoxLoadProgressBar);
                mContentBoxOpened = true;
            }
        }

        @Override
        protected void onCloseContentBox(String contentBoxId, boolean withAnimation) {
        }

        @Override
        protected void onContentBoxClosed(String contentBoxId) {
            Log.d(LOG_TAG, String.format(Locale.US, "%s: content box closed: %s",
                    mPageObject.getFileName(), contentBoxId));
            // Clearing the opened state allows a later tap to open the box again.
            if (mPageObject.getRunItem() != null && mPageObject.getRunItem().equals(contentBoxId)) {
                removeView(mContentBoxLoadProgressBar);
                mContentBoxOpened = false;
            }
        }

        @Override
        protected void onCloseAllContentBoxExceptID(String contentBoxID, boolean withAnimation) {
        }

    }
}
