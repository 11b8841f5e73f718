package com.zenratra.keosklib.viewer.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenratra.keosklib.magazine.MagazineObjectEventInterface;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.magazine.MagazineSettings;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxBroadcastReceiver;
import com.zenratra.keosklib.viewer.contentbox.ContentBoxDispatcher;
import com.zenratra.keosklib.viewer.contentbox.MagazineContentBox;
import com.zenratra.keosklib.viewer.elements.MagazineElement;
import com.zenratra.keosklib.viewer.elements.MagazineElementArticleArea;
import com.zenratra.keosklib.viewer.elements.MagazineElementAudio;
import com.zenratra.keosklib.viewer.elements.MagazineElementImage;
import com.zenratra.keosklib.viewer.elements.MagazineElementPDF;
import com.zenratra.keosklib.viewer.elements.MagazineElementRecommend;
import com.zenratra.keosklib.viewer.elements.MagazineElementVideo;
import com.zenratra.keosklib.viewer.pages.animation.AnimationSynchronizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Abstract class which manages the loading, animation and destruction of MagazineElement objects.
 * A MagazineElement takes a MagazineObject as parameter and uses this as data source and to animate.
 * Adding the elements to the view hierarchy is delegated to the subclasses.
 * It also handles the elements in any MagazineContentBox which could be part of this MagazinePage.
 * This class is responsible to register the ContentBoxBroadcastReceiver which can open and
 * close MagazineContentBox.
 */
public abstract class MagazineObjectsContainerAbstract implements MagazineObjectEventInterface, AnimationSynchronizer.AnimationSynchronizerListener {
    /**
     * Tag for every debug line of this class; it follows the simple class name.
     */
    private static final String LOG_TAG = MagazineObjectsContainerAbstract.class.getSimpleName();

    protected MagazinePage mPage;
    protected MagazinePageObject mPageObject;

    /**
     * Main elements, one per loadable page object, in page-object order. This is the only list
     * that gets load callbacks, counters and animations.
     */
    protected ArrayList<MagazineElement> mMagazineElements;
    protected ArrayList<MagazineContentBox> mContentBoxes;

    // for double page areas we need separated list for left and right pages so an element can be moved from left to right
    private final boolean mOuterObjects; // if true, the MagazineObjectsContainerAbstract also keeps left and right copies of its MagazineElements
    /**
     * The left and right lists exist only when mOuterObjects is true. They hold extra copies of
     * each element so an object can be shown on either page of a double page. They are null
     * otherwise, so every use is guarded by mOuterObjects.
     */
    protected ArrayList<MagazineElement> mLeftMagazineElements;
    protected ArrayList<MagazineElement> mRightMagazineElements;

    /**
     * Set on the first init() call, even when mPage is still null. After that, later init() calls
     * do nothing.
     */
    private boolean mInitCalled = false;

    /**
     * The loaded/animated/rendered pairs are compared for equality. The "loaded" side is reset on
     * unload or hide, while the "loadable" side is fixed at init because the elements persist.
     */
    private int mLoadableObjectsCounter = 0;
    private int mObjectsLoadedCounter = 0; // we count the called objectLoaded() callbacks
    private int mAnimatableObjectsCounter = 0;
    private int mObjectsAnimatedCounter = 0; // we count the called objectAnimated() callbacks

    /**
     * Only PDF elements are renderable, and each one adds one here.
     */
    private int mRenderableObjectsCounter = 0;
    private int mRenderedObjectsCounter = 0;

    private final ContentBoxBroadcastHandler mContentBoxBroadcastHandler;
    private boolean mBroadcastReceiverRegistered = false;

    private boolean mIsVisible = false;
    private boolean mCanStartAnimations = false;
    private boolean mAnimationsStarted = false;
    private AnimationSynchronizer mAnimationSynchronizer;

    // parameters for the startAnimations() method
    private boolean mMagazineIsAnimated;
    private boolean mPageIsAnimated;
    private MagazineSettings.AnimationType mAnimationType;
    private int mPageSide;
    private boolean mFirstObject;

    /**
     * Number of content boxes that open on their own for the current container page. load() fills
     * it and unload() clears it.
     */
    private int mAutostartContentBoxesCounter = 0;
    private int mContentBoxesOpenedCounter = 0;

    private MagazineObjectsContainerListener mListener;

    /** Listener supposed to be attached to a MagazineObjectsContainerAbstract instance. */
    public interface MagazineObjectsContainerListener {

        /** Called when all MagazinePageObjects of the MagazineObjectsContainerAbstract instance have been loaded. */
        void onPageObjectsLoaded();

    }

    /**
     * Public surface shared by page containers and content box containers.
     */
    public interface MagazineObjectsContainerInterface {

        MagazinePage getPage();
        void setPage(MagazinePage page);
        MagazinePageObject getPageObject();
        ArrayList<MagazineContentBox> getContentBoxes();
        boolean containsContentBoxForID(String id);
        void init(int pageSide, MagazineSettings.AnimationType animationType);
        void setElementsVisible(boolean visible);
        void load();
        void preload();
        void unload();
    }

    protected abstract Context doGetContext();
    protected abstract boolean doIsContentBoxContainer();
    protected abstract void doSetBackgroundColor(int backgroundColor);
    protected abstract void doAddView(View view, int index);
    protected abstract void doRemoveView(View view);
    protected abstract void doAddToRightView(View view, int index);
    protected abstract void doAddToLeftView(View view, int index);
    /**
     * Progress hook. It receives the combined counts from getLoadedObjectsCount() and
     * getLoadableObjectsCount(), so content boxes and PDF rendering are included.
     */
    protected abstract void onPageObjectLoaded(int objectsLoaded, int objectsTotal);

    /**
     * Constructor.
     * @param pageObject    MagazinePageObject that is associated to this object.
     * @param isDoublePageContainer true if additional left and right elements shall be created for the double page layout.
     */
    public MagazineObjectsContainerAbstract(MagazinePageObject pageObject, boolean isDoublePageContainer) {
        // The left and right lists are created only for double page containers. Other code must
        // check mOuterObjects before touching them.
        mPageObject = pageObject;
        mOuterObjects = isDoublePageContainer;
        mMagazineElements = new ArrayList<MagazineElement>();
        if (isDoublePageContainer) {
            mLeftMagazineElements = new ArrayList<MagazineElement>();
            mRightMagazineElements = new ArrayList<MagazineElement>();
        }
        mContentBoxes = new ArrayList<MagazineContentBox>();
        mContentBoxBroadcastHandler = new ContentBoxBroadcastHandler();
    }

    /**
     * Functions as a Constructor - if the MagazinePage is set it runs the loop to create the
     * MagazineElement objects for all the MagazinePageObject objects.
     * This also means that it must be called after the MagazinePage is set.
     * Only the first call has an effect.
     * @param pageSide  Defines whether the page is on the left or right side of a double page.
     * @param animationType Defines the type of animation for the page.
     */
    public void init(int pageSide, MagazineSettings.AnimationType animationType) {
        // Must run after setPage(). If mPage is null on the first call, the container stays empty
        // for good because mInitCalled is already true.
        if (mInitCalled) {
            return;
        }
        mInitCalled = true;
        if (mPage != null) {
            mPageSide = pageSide;
            mAnimationType = animationType;
            // Animation needs both the magazine-wide type and the page flag. setMustAnimate()
            // reads these, so they must be set before the loop.
            mMagazineIsAnimated = (animationType != MagazineSettings.AnimationType.NONE);
            mPageIsAnimated = mPage.getAllowAnimation();
            // The first element created in the loop is shown without animation; see
            // setMustAnimate().
            mFirstObject = true;
            doSetBackgroundColor(mPage.getColorForView());

            // In a normal container every element counts as above the magazine. In a double page
            // container, elements only count as above once the MAG object has been passed in the
            // list.
            boolean objectIsAboveMagazine = !mOuterObjects;
            if (mPage.getObjectList() != null) {
                // The z order equals the position in the object list, counting MAG, content box
                // and skipped video entries too. Objects with a null type are the only ones that
                // don't take a slot. Example: IMAGE, MAG, IMAGE gives z orders 0 and 2 to the two
                // images.
                int zOrderCounter = 0;
                for (MagazinePageObject object : mPage.getObjectList()) {
                    if (object.getObjectType() != null) {
                        switch (object.getObjectType()) {
                            case MAG:
                                objectIsAboveMagazine = true; // all objects after the magazine object are one layer more on top than the magazine
                                break;

                            case IMAGE:
                                // The ".pdf" suffix check is case sensitive. PDFs are counted as
                                // loadable, renderable and animatable, so each one needs both
                                // objectLoaded and objectRendered before progress is complete.
                                if (object.getFileName() != null && object.getFileName().endsWith(".pdf")) {
                                    MagazineElementPDF magazineElementPDF = new MagazineElementPDF(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine, mPage.getPageNumber());
                                    // setMustAnimate() must run before the element is added,
                                    // because it may hide the element until its animation plays.
                                    setMustAnimate(magazineElementPDF);
                                    magazineElementPDF.setObjectLoadedListener(this);
                                    magazineElementPDF.setZOrder(zOrderCounter);
                                    doAddView(magazineElementPDF, zOrderCounter);
                                    mMagazineElements.add(magazineElementPDF);
                                    mLoadableObjectsCounter++;
                                    mRenderableObjectsCounter++;
                                    mAnimatableObjectsCounter++;

                                    // The left and right copies get no load listener, are not
                                    // added to a view and are not counted. They never affect the
                                    // completion counters.
                                    if (mOuterObjects) {
                                        // we need to create more than the normal one magazine element for an object
                                        // an object located outside of the magazine can span over one or even two pages
                                        // it can then be put to left or right page by changing where it is added on the layout
                                        MagazineElementPDF leftMagazineElementPDF = new MagazineElementPDF(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine, mPage.getPageNumber());
                                        mLeftMagazineElements.add(leftMagazineElementPDF);
                                        MagazineElementPDF rightMagazineElementPDF = new MagazineElementPDF(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine, mPage.getPageNumber());
                                        mRightMagazineElements.add(rightMagazineElementPDF);
                                    }
                                } else {
                                    MagazineElementImage magazineElementImage = new MagazineElementImage(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                    setMustAnimate(magazineElementImage);
                                    magazineElementImage.setObjectLoadedListener(this);
                                    magazineElementImage.setZOrder(zOrderCounter);
                                    doAddView(magazineElementImage, zOrderCounter);
                                    mMagazineElements.add(magazineElementImage);
                                    mLoadableObjectsCounter++;
                                    // Images are not renderable, so only the load and animate
                                    // counters grow.
                                    mAnimatableObjectsCounter++;

                                    if (mOuterObjects) {
                                        // we need to create more than the normal one magazine element for an object
                                        // an object located outside of the magazine can span over one or even two pages
                                        // it can then be put to left or right page by changing where it is added on the layout
                                        MagazineElementImage leftMagazineElementImage = new MagazineElementImage(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                        mLeftMagazineElements.add(leftMagazineElementImage);
                                        MagazineElementImage rightMagazineElementImage = new MagazineElementImage(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                        mRightMagazineElements.add(rightMagazineElementImage);
                                    }
                                }
                                break;

                            case AUDIO:
                                MagazineElementAudio magazineElementAudio = new MagazineElementAudio(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                setMustAnimate(magazineElementAudio);
                                magazineElementAudio.setObjectLoadedListener(this);
                                magazineElementAudio.setZOrder(zOrderCounter);
                                doAddView(magazineElementAudio, zOrderCounter);
                                mMagazineElements.add(magazineElementAudio);
                                mLoadableObjectsCounter++;
                                mAnimatableObjectsCounter++;

                                if (mOuterObjects) {
                                    // we need to create more than the normal one magazine element for an object
                                    // an object located outside of the magazine can span over one or even two pages
                                    // it can then be put to left or right page by changing where it is added on the layout
                                    MagazineElementAudio leftMagazineElementAudio = new MagazineElementAudio(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                    mLeftMagazineElements.add(leftMagazineElementAudio);
                                    MagazineElementAudio rightMagazineElementAudio = new MagazineElementAudio(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                    mRightMagazineElements.add(rightMagazineElementAudio);
                                }
                                break;

                            case VIDEO:
                                // A video with no file name creates no element, but its z order
                                // slot is still used.
                                if (object.getFileName() != null) { // only add a video if its file name is set
                                    MagazineElementVideo magazineElementVideo = new MagazineElementVideo(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                    setMustAnimate(magazineElementVideo);
                                    magazineElementVideo.setObjectLoadedListener(this);
                                    magazineElementVideo.setZOrder(zOrderCounter);
                                    doAddView(magazineElementVideo, zOrderCounter);
                                    mMagazineElements.add(magazineElementVideo);
                                    mLoadableObjectsCounter++;
                                    mAnimatableObjectsCounter++;

                                    if (mOuterObjects) {
                                        // we need to create more than the normal one magazine element for an object
                                        // an object located outside of the magazine can span over one or even two pages
                                        // it can then be put to left or right page by changing where it is added on the layout
                                        MagazineElementVideo leftMagazineElementVideo = new MagazineElementVideo(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                        mLeftMagazineElements.add(leftMagazineElementVideo);
                                        MagazineElementVideo rightMagazineElementVideo = new MagazineElementVideo(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                        mRightMagazineElements.add(rightMagazineElementVideo);
                                    }
                                }
                                break;

                            case RECOMMEND:
                                MagazineElementRecommend magazineElementRecommend = new MagazineElementRecommend(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                setMustAnimate(magazineElementRecommend);
                                magazineElementRecommend.setObjectLoadedListener(this);
                                magazineElementRecommend.setZOrder(zOrderCounter);
                                doAddView(magazineElementRecommend, zOrderCounter);
                                mMagazineElements.add(magazineElementRecommend);
                                mLoadableObjectsCounter++;
                                mAnimatableObjectsCounter++;

                                if (mOuterObjects) {
                                    // we need to create more than the normal one magazine element for an object
                                    // an object located outside of the magazine can span over one or even two pages
                                    // it can then be put to left or right page by changing where it is added on the layout
                                    MagazineElementRecommend leftMagazineElementRecommend = new MagazineElementRecommend(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                    mLeftMagazineElements.add(leftMagazineElementRecommend);
                                    MagazineElementRecommend rightMagazineElementRecommend = new MagazineElementRecommend(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                    mRightMagazineElements.add(rightMagazineElementRecommend);
                                }
                                break;

                            // The box gets no element and no load listener. When it opens on its
                            // own, it reports through onContentBoxOpened(), which calls
                            // objectAnimated(null).
                            case CONTENTBOX:
                                MagazineContentBox contentBoxView = new MagazineContentBox(doGetContext(), object, mOuterObjects);
                                contentBoxView.setZOrder(zOrderCounter);
                                mContentBoxes.add(contentBoxView);
                                // It counts as animatable only if it opens on this container's
                                // page. Otherwise objectAnimated(null) from its opening would push
                                // the animated count past the expected total.
                                if (object.shouldStartOnPage(getDoublePageContainerPageNr())) {
                                    mAnimatableObjectsCounter++;
                                }
                                // it will be added to the view hierarchy when the content box opens
                                break;

                            // Article areas are added and listened to but not counted as loadable
                            // or animatable, and they skip setMustAnimate(). They always appear
                            // without animation.
                            case ARTICLE_AREA:
                                MagazineElementArticleArea magazineElementArticleArea = new MagazineElementArticleArea(doGetContext(), object, this, mOuterObjects, objectIsAboveMagazine);
                                magazineElementArticleArea.setObjectLoadedListener(this);
                                magazineElementArticleArea.setZOrder(zOrderCounter);
                                doAddView(magazineElementArticleArea, zOrderCounter);
                                mMagazineElements.add(magazineElementArticleArea);
                                break;
                        }
                        // The increment sits outside the switch, so every typed object uses up one
                        // z slot.
                        zOrderCounter++;
                    }
                }
            }
        }
    }

    public MagazineObjectsContainerListener getListener() {
        return mListener;
    }

    public void setListener(MagazineObjectsContainerListener listener) {
        mListener = listener;
    }

    public void setPage(MagazinePage page) {
        mPage = page;
    }

    public MagazinePage getPage() {
        return mPage;
    }

    public MagazinePageObject getPageObject() {
        return mPageObject;
    }

    public ArrayList<MagazineContentBox> getContentBoxes() {
        return mContentBoxes;
    }

    /**
     * Set the AnimationSynchronizer instance supposed to be used to schedule the animations of
     * this MagazineObjectsContainerAbstract instance. If no AnimationSynchronizer is set, the
     * animations will start immediately when the MagazineObjectsContainerAbstract instance has
     * loaded all its objects.
     * @param animationSynchronizer AnimationSynchronizer instance supposed to be used to schedule
     *                              the animations.
     */
    public void setAnimationSynchronizer(AnimationSynchronizer animationSynchronizer) {
        mAnimationSynchronizer = animationSynchronizer;
        mAnimationSynchronizer.addListener(this);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean canStartAnimations() {
        return mCanStartAnimations;
    }

    /*
     * load all objects of this container
     */
    public void load() {
        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "load page %d", mPage.getPageNumber()));
        }

        // for page objects without fixed start page we need to consider the current page of the double page layout when searching content boxes which open when entering that page
        if (mAutostartContentBoxesCounter == 0) { // this counter must only be calculated once
            int currentDoublePageContainerPageNr = getCurrentDoublePageContainerPageNr();
            for (MagazineContentBox contentBox : mContentBoxes) {
                if (contentBox.getPageObject().shouldStartOnPage(currentDoublePageContainerPageNr)) {
                    mAutostartContentBoxesCounter++;
                }
            }
        }

        // Completion arrives asynchronously through objectLoaded(). It is not tied to the return
        // of this loop.
        for (MagazineElement element : mMagazineElements) {
            element.load();
        }

        if (mOuterObjects) {
            for (MagazineElement element : mLeftMagazineElements) {
                element.load();
            }

            for (MagazineElement element : mRightMagazineElements) {
                element.load();
            }
        }

        // The flag stops a second registration on repeated load() calls. unload() clears it and
        // unregisters.
        if (mContentBoxes.size() != 0 && !mBroadcastReceiverRegistered) {
            mBroadcastReceiverRegistered = true;
            ContentBoxDispatcher.registerBroadcastReceiver(doGetContext(), mContentBoxBroadcastHandler);
        }

        // Below is needed in case there is no element on the page
        if (mMagazineElements.size() == 0) {
            pageObjectsLoaded();
        }
    }

    /**
     * Pre-loading the objects that can be pre-loaded.
     */
    public void preload() {
        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "preload page %d", mPage.getPageNumber()));
        }

        for (MagazineElement element : mMagazineElements) {
            element.preload();
        }

        // Left and right copies are preloaded too, so either page can show them without waiting.
        if (mOuterObjects) {
            for (MagazineElement element : mLeftMagazineElements) {
                element.preload();
            }

            for (MagazineElement element : mRightMagazineElements) {
                element.preload();
            }
        }
    }

    /**
     * Unload the elements but do not destroy them.
     */
    public void unload() {
        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "unload page %d", mPage.getPageNumber()));
        }

        for (MagazineElement element : mMagazineElements) {
            element.unload();
        }

        if (mOuterObjects) {
            for (MagazineElement element : mLeftMagazineElements) {
                element.unload();
            }

            for (MagazineElement element : mRightMagazineElements) {
                element.unload();
            }
        }

        // Unregisters whenever content boxes exist, matching the condition used for registering in
        // load().
        if (mContentBoxes.size() != 0) {
            mBroadcastReceiverRegistered = false;
            ContentBoxDispatcher.unregisterBroadcastReceiver(doGetContext(), mContentBoxBroadcastHandler);
        }

        // Only the "done" counters are reset. The element totals stay because the elements survive
        // unload(), and the next load() counts up again from zero.
        mObjectsLoadedCounter = 0;
        mObjectsAnimatedCounter = 0;
        mAutostartContentBoxesCounter = 0;
    }

    /**
     * With image references outside the Android memory (e.g. PdfRendererBitmap) a specific clean-up needs to be done as soon as possible.
     */
    public void unloadOutsideObjects() {
        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "destroy page %d", mPage.getPageNumber()));
        }

        // Frees resources held outside the Java heap for main elements and for both copy lists.
        for (MagazineElement object : mMagazineElements) {
            object.unloadOutsideObjects();
        }

        if (mOuterObjects) {
            for (MagazineElement object : mLeftMagazineElements) {
                object.unloadOutsideObjects();
            }

            for (MagazineElement object : mRightMagazineElements) {
                object.unloadOutsideObjects();
            }
        }
    }

    /*
     * set the visibility of all objects on this view
     */
    public void setElementsVisible(boolean visible) {
        // Repeated calls with the same value are ignored, so the reset and the trigger below run
        // once per change.
        if (mIsVisible == visible) {
            return;
        }

        mIsVisible = visible;

        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "setElementsVisible: %s for page %d", Boolean.toString(visible), mPage.getPageNumber()));
        }

        // Hiding resets the animation state and the open/render progress, so the next time the
        // page becomes visible it runs a fresh animation cycle.
        if (!visible) {
            // reset animations so that they can restart if user turns again to the pages and
            // all elements are visible
            mCanStartAnimations = false;
            mAnimationsStarted = false;

            mObjectsAnimatedCounter = 0;
            if (mAnimationSynchronizer != null) {
                mAnimationSynchronizer.reset();
            }

            mContentBoxesOpenedCounter = 0;
            mRenderedObjectsCounter = 0;
        }

        // we need to set visibility for all elements on the page
        for (MagazineElement element : mMagazineElements) {
            element.setVisible(visible);
        }

        // Loading may have finished while the page was hidden. In that case the synchronizer was
        // not asked to schedule, so showing a fully loaded page triggers it here instead.
        if (mLoadableObjectsCounter == mObjectsLoadedCounter && visible) {
            mCanStartAnimations = true;
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d objects already loaded, can start animations", mPage.getPageNumber()));
            }
            pageObjectsLoaded();
        }

        // close all content boxes when the page becomes invisible
        for (MagazineContentBox contentBox : mContentBoxes) {
            if (!visible) {
                ContentBoxDispatcher.closeContentBox(doGetContext(), contentBox.getPageObject().getUniqueID(), false);
            }
        }
    }

    // MagazineObjectEventInterface
    @Override
    public void objectLoaded(MagazineElement element) {
        // Counts callbacks, not distinct elements. A duplicate callback from one element would
        // finish the count early.
        mObjectsLoadedCounter++;

        // Equality is tested, so the completion branch runs exactly once per load cycle.
        if (mLoadableObjectsCounter == mObjectsLoadedCounter) {
            mCanStartAnimations = true;
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d all %d/%d objects loaded, can start animations: %s", mPage.getPageNumber(), mObjectsLoadedCounter, mLoadableObjectsCounter, element.toString()));
            }
            pageObjectsLoaded();
        } else {
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d object %d/%d loaded for element: %s", mPage.getPageNumber(), mObjectsLoadedCounter, mLoadableObjectsCounter, element.toString()));
            }
            onPageObjectLoaded(getLoadedObjectsCount(), getLoadableObjectsCount());
        }
    }

    /**
     * Start the animations of all MagazineElement instances managed by this
     * MagazineObjectsContainer instance if they are not already running.
     */
    @Override
    public void startAnimations() {
        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "page %d can start animations?", mPage.getPageNumber()));
        }

        if (!mAnimationsStarted) {
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d starting animations", mPage.getPageNumber()));
            }
            mAnimationsStarted = true;
            animateObjects(mAnimationType, mPageSide);
        } else {
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d animations already started", mPage.getPageNumber()));
            }
        }
    }

    private void animateObjects(MagazineSettings.AnimationType animationType, int pageSide) {
        // Magazine or page settings can turn animation off. Elements are still called with NONE so
        // they reach their final state and report objectAnimated.
        if (!mMagazineIsAnimated || !mPageIsAnimated) { // no animation if magazine or page has specified no animation
            animationType = MagazineSettings.AnimationType.NONE;
        }

        int objectCount = 0;
        for (MagazineElement element : mMagazineElements) {
            // Staggered start: the element at index 3 starts after 3 * 200 = 600 ms.
            element.animateObject(animationType, pageSide, objectCount * 200); // all objects on a page start with delay
            objectCount++;
        }

        // for page objects without fixed start page we need to consider the current page of the double page layout when searching content boxes which open when entering that page
        int currentDoublePageContainerPageNr = getCurrentDoublePageContainerPageNr();
        for (MagazineContentBox contentBox : mContentBoxes) {
            if (contentBox.getPageObject().shouldStartOnPage(currentDoublePageContainerPageNr)) {
                // Opening goes through the broadcast dispatcher rather than calling the box
                // directly. The handler below then adds the view and counts the opening.
                ContentBoxDispatcher.openContentBox(doGetContext(), contentBox.getPageObject().getUniqueID(), true, false);
            }
        }
    }

    @Override
    public void objectAnimated(MagazineElement element) {
        mObjectsAnimatedCounter++;

        // PDF rendering is held back until every animation, including auto-opened boxes, has
        // finished. Content box containers leave unblocking to their outer container.
        if (mAnimatableObjectsCounter == mObjectsAnimatedCounter) {
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d all animations %d/%d finished: %s", mPage.getPageNumber(), mObjectsAnimatedCounter, mAnimatableObjectsCounter, element != null ? element.toString() : "contentbox"));
            }
            if (!doIsContentBoxContainer()) {
                unblockRendering();
            }
            // Clearing the flag lets startAnimations() run again in the next cycle.
            mAnimationsStarted = false;
        } else {
            if (mPage != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "page %d animation %d/%d finished for element: %s", mPage.getPageNumber(), mObjectsAnimatedCounter, mAnimatableObjectsCounter, element != null ? element.toString() : "contentbox"));
            }
        }
    }

    /**
     * Fires the listener every time it is reached: from load() with no elements, from
     * objectLoaded(), and from setElementsVisible(true).
     */
    private void pageObjectsLoaded() {
        if (mPage != null) {
            Log.d(LOG_TAG, String.format(Locale.US, "page objects loaded for page %d", mPage.getPageNumber()));
        }
        onPageObjectLoaded(getLoadedObjectsCount(), getLoadableObjectsCount());
        if (mListener != null) {
            mListener.onPageObjectsLoaded();
        }
        // With a synchronizer, animations are only scheduled while visible. Without one, they
        // start at once even if hidden.
        if (mAnimationSynchronizer != null) {
            if (isVisible()) {
                mAnimationSynchronizer.scheduleAnimation(this, Util.deviceIsInPortrait(doGetContext()));
            }
        } else {
            startAnimations();
        }
    }

    /**
     * Also unblocks the elements inside content boxes, which do not unblock themselves.
     */
    public void unblockRendering() {
        for (MagazineElement element : mMagazineElements) {
            if (element instanceof MagazineElementPDF) {
                ((MagazineElementPDF) element).startRendering();
            }
        }
        for (MagazineContentBox box : mContentBoxes) {
            box.getObjectsContainer().unblockRendering();
        }
    }

    @Override
    public void objectRendered(MagazineElementPDF element) {
        // Capped so extra render callbacks cannot push the rendered count above the renderable
        // count.
        if (mRenderedObjectsCounter < mRenderableObjectsCounter) {
            mRenderedObjectsCounter++;
        }
        // Report progress once every PDF has rendered.
        if (mRenderableObjectsCounter == mRenderedObjectsCounter) {
            onPageObjectLoaded(getLoadedObjectsCount(), getLoadableObjectsCount());
        }
    }

    /*
     * the first object is never animated
     * an object is only animated if the magazine and the page allow this
     */
    private void setMustAnimate(MagazineElement magazineElement) {
        if (mFirstObject) {
            mFirstObject = false;
            magazineElement.setMustAnimate(false);
        } else {
            if (mMagazineIsAnimated && mPageIsAnimated) {
                magazineElement.setMustAnimate(true);
                magazineElement.setVisible(false);
            }
        }
    }

    /**
     * Does this MagazineObjectsContainer contain a MagazineContentBox whose original page object's unique ID equals the given ID?
     */
    public boolean containsContentBoxForID(String contentBoxObjectId) {
        // Searches nested content boxes too, through each box's own containsContentBoxForID().
        boolean contains = false;
        Iterator iterator = mContentBoxes.iterator();
        while (iterator.hasNext()) {
            MagazineContentBox contentBox = (MagazineContentBox) iterator.next();
            if (contentBox.getPageObject().getUniqueID().equals(contentBoxObjectId)) {
                contains = true;
            } else {
                contains = contentBox.containsContentBoxForID(contentBoxObjectId);
            }
            if (contains) {
                break;
            }
        }

        return contains;
    }

    /**
     * Does nothing for non-double-page containers. Content boxes are updated only here, not in the
     * left/right variants.
     */
    public void updateOriginForConfiguration(Configuration newConfig, DoublePageLayout.DoublePageConfiguration doublePageConfiguration) {
        if (mOuterObjects) {
            for (MagazineElement element : mMagazineElements) {
                element.updateOriginForConfiguration(newConfig, doublePageConfiguration);
            }

            for (MagazineElement element : mLeftMagazineElements) {
                element.updateOriginForConfiguration(newConfig, doublePageConfiguration);
            }

            for (MagazineElement element : mRightMagazineElements) {
                element.updateOriginForConfiguration(newConfig, doublePageConfiguration);
            }

            for (MagazineContentBox box : mContentBoxes) {
                box.updateOriginForConfiguration(newConfig, doublePageConfiguration);
            }
        }
    }

    public void updateLeftElementsOriginForConfiguration(Configuration newConfig, DoublePageLayout.DoublePageConfiguration doublePageConfiguration) {
        if (mOuterObjects) {
            for (MagazineElement element : mLeftMagazineElements) {
                element.updateOriginForConfiguration(newConfig, doublePageConfiguration);
            }
        }
    }

    public void updateRightElementsOriginForConfiguration(Configuration newConfig, DoublePageLayout.DoublePageConfiguration doublePageConfiguration) {
        if (mOuterObjects) {
            for (MagazineElement element : mRightMagazineElements) {
                element.updateOriginForConfiguration(newConfig, doublePageConfiguration);
            }
        }
    }

    /**
     * Adds all MagazineElement instances contained in this MagazinePageObject to the layout
     * referenced inside this MagazinePageObject.
     */
    public void addElementsToViewGroup() {
        // A View can have only one parent, so adding it without removing it first would throw.
        // clearDisappearingChildren() drops any exit animation still holding the old child.
        for (MagazineElement element : mMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
            // Re-adding at the stored z order keeps the stacking set in init().
            doAddView(element, element.getZOrder());
        }
    }

    /**
     * Adds all MagazineElement instances contained in this MagazinePageObject to a layout.
     * @param objectsLayout layout to whom the MagazineElement instances shall be added
     * @param objectsLayoutReference reference view for added layout
     */
    public void addElementsToViewGroup(ViewGroup objectsLayout, View objectsLayoutReference) {
        for (MagazineElement element : mMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
            objectsLayout.addView(element);
            // Elements below the magazine push the reference's parent, which must be a
            // RelativeLayout, to the front, so the magazine is drawn over them.
            if (objectsLayoutReference != null && !element.isAboveMagazine()) {
                ((RelativeLayout) objectsLayoutReference.getParent()).bringToFront();
            }
        }
    }

    /*
     * add the elements at the left page of the double page layout
     */
    public void addLeftElementsToViewGroup() {
        for (MagazineElement element : mLeftMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
            doAddToLeftView(element, element.getZOrder());
        }
    }

    /**
     * Add elements to the right page of the double page layout.
     */
    public void addRightElementsToViewGroup() {
        for (MagazineElement element : mRightMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
            doAddToRightView(element, element.getZOrder());
        }
    }

    /**
     * Removes all elements (if present) from all ViewGroup objects.
     */
    public void removeElementsFromViewGroup() {
        for (MagazineElement element : mMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
        }
    }

    /**
     * Removes all elements (if present) from all ViewGroup objects for left or right page.
     */
    public void removeLeftRightElementsFromViewGroups() {
        for (MagazineElement element : mRightMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
        }

        for (MagazineElement element : mLeftMagazineElements) {
            ViewParent parent = element.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(element);
                    ((ViewGroup) parent).clearDisappearingChildren();
                }
            }
        }
    }

    /**
     * Change the layout parameters and pivot point for all page elements so they can be positioned
     * on an overlay layout.
     * @param outsideLayoutSpacing  scale factor applied to the margins and the scale of the elements
     * @param objectsAreaXOnMagazine  x origin of the area for the MagazinePageObject
     * @param objectsAreaYOnMagazine  y origin of the area for the MagazinePageObject
     */
    public void prepareElementsForOutsidePositioning(float outsideLayoutSpacing, int objectsAreaXOnMagazine, int objectsAreaYOnMagazine) {
        for (MagazineElement element : mMagazineElements) {
            // Assumes FrameLayout parameters. The margins and scale are multiplied in place, so
            // each call compounds on the previous one.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) element.getLayoutParams();
            // The area offset is added before scaling. Example: margin 10, area x 100, spacing 0.5
            // gives round(110 * 0.5) = 55.
            layoutParams.leftMargin = Math.round((layoutParams.leftMargin + objectsAreaXOnMagazine) * outsideLayoutSpacing);
            layoutParams.topMargin = Math.round((layoutParams.topMargin + objectsAreaYOnMagazine) * outsideLayoutSpacing);

            // With the pivot at the top-left corner, scaling keeps the element anchored at its
            // margin origin.
            element.setPivotX(0f);
            element.setPivotY(0f);

            element.setScaleX(element.getScaleX() * outsideLayoutSpacing);
            element.setScaleY(element.getScaleY() * outsideLayoutSpacing);
        }
    }

    /**
     * Change the layout parameters and pivot point for all page elements so they change from their origin position on the outside position of a MagazineContentBox to the page.
     * @param outsideToPageAnimationProgress    scalar for the percentage of the change
     * @param xMoveUpFromCenter   number of pixels the page will be moved horizontally from center
     * @param yMoveUpFromCenter   number of pixels the page will be moved upwards from center
     */
    public void prepareElementsForPagePositioning(float outsideToPageAnimationProgress, int xMoveUpFromCenter, int yMoveUpFromCenter) {
        for (MagazineElement element : mMagazineElements) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) element.getLayoutParams();
            // Example: margin 100, progress 0.5, move 20 gives round(100 * 0.5 - 20) = 30.
            layoutParams.leftMargin = Math.round(layoutParams.leftMargin * outsideToPageAnimationProgress - xMoveUpFromCenter);
            layoutParams.topMargin = Math.round(layoutParams.topMargin * outsideToPageAnimationProgress - yMoveUpFromCenter);

            element.setPivotX(0f);
            element.setPivotY(0f);

            element.setScaleX(element.getScaleX() * outsideToPageAnimationProgress);
            element.setScaleY(element.getScaleY() * outsideToPageAnimationProgress);
        }
    }

    /**
     * Get the page of the containing DoublePageLayout instance that is currently on top.
     */
    private int getCurrentDoublePageContainerPageNr() {
        // The context must implement MagazineContainerInterface. Example: pager item 0 is
        // container page 1.
        return ((MagazineContainerInterface)doGetContext()).getPagerCurrentItem() + 1; // ViewPager uses array index but pages start with 1
    }

    /**
     * Get the page number of the DoublePageLayout instance that contains this MagazineObjectsContainerAbstract instance.
     */
    private int getDoublePageContainerPageNr() {
        // Maps a page number to its double page container using integer division, where the floor
        // call changes nothing. Starting with two pages: page 4 gives 4 - 2 = 2, page 5 gives 5 -
        // 2 = 3. Otherwise page 2 gives 1 + (2 - 1) = 2, page 3 gives 1 + (3 - 1) = 3. Page 1 is
        // always 1.
        boolean magazineStartsWith2Pages = ((MagazineContainerInterface)doGetContext()).getMagazineContent().getSettings().startsWith2Pages();

        if (mPage.getPageNumber() == 1) {
            return 1; // the first page is always in the first container
        } else {
            if (magazineStartsWith2Pages) {
                return mPage.getPageNumber() - (int) Math.floor(mPage.getPageNumber() / 2);
            } else {
                return 1 + (mPage.getPageNumber() - (int) Math.floor(mPage.getPageNumber() / 2));
            }
        }
    }

    /**
     * Returns the first direct box with a matching ID, or null. It does not search nested boxes.
     */
    private MagazineContentBox findContentBoxForID(String contentBoxObjectId) {
        MagazineContentBox contentBox = null;
        for (MagazineContentBox box : mContentBoxes) {
            if (box.getPageObject().getUniqueID().equals(contentBoxObjectId)) {
                contentBox = box;
                break;
            }
        }
        return contentBox;
    }

    /**
     * The total counts loadable elements, boxes that open on their own, and PDFs still to render.
     * Example: 3 + 1 + 2 = 6 steps of progress.
     */
    private int getLoadableObjectsCount() {
        return mLoadableObjectsCounter + mAutostartContentBoxesCounter + mRenderableObjectsCounter;
    }

    private int getLoadedObjectsCount() {
        return mObjectsLoadedCounter + mContentBoxesOpenedCounter + mRenderedObjectsCounter;
    }

    /**
     * Broadcast receiver to handle messages to open or close a  MagazineContentBox.
     */
    private class ContentBoxBroadcastHandler extends ContentBoxBroadcastReceiver {

        /**
         * The ID of the box currently opening. It stops a close event arriving during the opening
         * from removing that box's view.
         */
        private String mOpeningContentBox = null;

        @Override
        protected void onOpenContentBox(final String uniqueID, boolean animate) {
            MagazineContentBox contentBox = findContentBoxForID(uniqueID);
            if (contentBox != null) {
                // The view is added only when open() reports that it opened.
                if (contentBox.open(animate)) {
                    Log.d(LOG_TAG, String.format(Locale.US, "open content box: %s", uniqueID));

                    mOpeningContentBox = uniqueID;

                    doAddView(contentBox, contentBox.getZOrder());
                }
            }
        }

        @Override
        protected void onContentBoxOpened(String uniqueID) {
            mOpeningContentBox = null;
            // Only boxes of this container count, because every registered handler gets the
            // broadcast. Each opening adds one progress step and one animation completion.
            if (findContentBoxForID(uniqueID) != null) {
                mContentBoxesOpenedCounter++;
                onPageObjectLoaded(getLoadedObjectsCount(), getLoadableObjectsCount());
                objectAnimated(null);
            }
        }

        @Override
        protected void onCloseContentBox(String uniqueID, boolean animate) {
            MagazineContentBox contentBox = findContentBoxForID(uniqueID);
            if (contentBox != null) {
                Log.d(LOG_TAG, String.format(Locale.US, "close content box: %s", uniqueID));

                contentBox.close(animate);
            }
        }

        @Override
        protected void onContentBoxClosed(String uniqueID) {
            MagazineContentBox contentBox = findContentBoxForID(uniqueID);
            // A close that finishes while the same box is reopening must not remove the view that
            // was just added.
            if (contentBox != null && !uniqueID.equals(mOpeningContentBox)) { // Dont remove the view if the content box is opening at the moment
                doRemoveView(contentBox);
            }
        }

        @Override
        protected void onCloseAllContentBoxExceptID(String exceptUniqueID, boolean animate) {
            for (MagazineContentBox contentBox : mContentBoxes) {
                MagazinePageObject pageObject = contentBox.getPageObject();
                // Boxes flagged to remain open, and boxes that contain the excepted box inside
                // them, stay open.
                if (!pageObject.getUniqueID().equals(exceptUniqueID) && !pageObject.getRemainOpen() && !contentBox.containsContentBoxForID(exceptUniqueID)) {
                    contentBox.close(animate);
                }
            }

        }
    }

}
