package com.zenratra.keosklib.viewer.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.pages.animation.AnimationSynchronizer;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentLinearLayout;

import java.util.Locale;

/**
 * A container for the content of one or two pages of a PDF document.
 */
public class DoublePageLayout extends ZoomContentLinearLayout {

    /**
     * Constant for the left side, passed to MagazinePageView.init.
     */
    public static final int LEFT_PAGE = -1;
    /**
     * Constant for the right Side.
     */
    public static final int RIGHT_PAGE = 1;
    /**
     * Constant representing no side or neither side, depending on the context.
     */
    public static final int NO_PAGE = 0;
    /**
     * Logger TAG
     */
    private static final String LOG_TAG = "DoublePageLayout";
    /**
     * The left page, can be NULL.
     */
    private MagazinePage mLeftPage;
    /**
     * The right page, can be NULL.
     */
    private MagazinePage mRightPage;
    /**
     * The right view.
     */
    private MagazinePageView mRightPageView;
    /**
     * Synchronizes the animations of the left and right page.
     */
    private final AnimationSynchronizer mAnimationSynchronizer;

    /**
     * LEFT_PAGE_ONLY and RIGHT_PAGE_ONLY describe which page views exist, not which page is
     * currently shown.
     */
    public static enum DoublePageConfiguration {LEFT_PAGE_ONLY, RIGHT_PAGE_ONLY, TWO_PAGES}

    // indicates if right page animation has run already
    private boolean mRightPageAnimationHasRun = false;
    // indicates if left page animation has run already
    private boolean mLeftPageAnimationHasRun = false;

    /**
     * True only while the user sees this layout; it gates progress updates and the portrait page
     * switch.
     */
    private boolean mLayoutIsVisible = false;

    /**
     * Configuration of pages of this layout.
     */
    private DoublePageConfiguration mDoublePageConfiguration;

    private MagazinePageView mLeftPageView;

    public DoublePageLayout(Context context) {
        super(context);

        // Later code casts the context to MagazineContainerInterface for content, progress and
        // tracking, so a wrong context fails here, at construction.
        if (!(context instanceof MagazineContainerInterface)) {
            throw new RuntimeException("Activity must implement the MagazineContainerInterface.");
        }

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mAnimationSynchronizer = new AnimationSynchronizer();

    }

    /**
     * Sets the left page of this double page container
     *
     * @param page the magazine page for this view
     */
    public void setLeftPage(MagazinePage page) {
        mLeftPage = page;
    }

    /**
     * Sets the right page of this double page container
     *
     * @param page the magazine page for this view
     */
    public void setRightPage(MagazinePage page) {
        mRightPage = page;
    }

    /**
     * Sets whether the layout is currently visible to the user's eyes or not.
     * In case of becoming visible, the loading progress is shown, otherwise it is reset.
     *
     * @param visible is true if and only if the user sees this layout at the moment
     */
    public void setLayoutIsVisible(boolean visible) {
        mLayoutIsVisible = visible;
        // The progress handler is shared, so a hidden layout resets it and a visible one takes it
        // over.
        if (!visible) {
            ((MagazineContainerInterface) getContext()).getLoadProgressHandler().reset();
        } else {
            ((MagazineContainerInterface) getContext()).getLoadProgressHandler().show();
        }
    }

    /**
     * Getter for double page configuration.
     *
     * @return the current double page configuration
     */
    public DoublePageConfiguration getDoublePageConfiguration() {
        return mDoublePageConfiguration;
    }

    /**
     * Builds up the double page view layout.
     */
    public void setUpPages() {

        final MagazineContent content = ((MagazineContainerInterface) getContext()).getMagazineContent();
        int w = content.getSettings().getPageWidth();
        int h = content.getSettings().getPageHeight();
        // Both page views share these params; weight 1 splits the row evenly when both are
        // present.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.weight = 1;

        // left page
        if (mLeftPage != null) {
            // Views are created only for pages set before this call; pages set afterwards have no
            // view until setUpPages runs again.
            mLeftPageView = new MagazinePageView(getContext());
            mLeftPageView.setPage(mLeftPage);
            mLeftPageView.setLayoutParams(lp);
            mLeftPageView.init(LEFT_PAGE, content.getSettings().getAnimationType());
            mLeftPageView.setAnimationSynchronizer(mAnimationSynchronizer);
            // Each side's objects container is registered so the synchronizer can coordinate left
            // and right animations.
            mAnimationSynchronizer.setLeftObjectsContainer(mLeftPageView.getObjectsContainer());
            mLeftPageView.setListener(new MagazinePageView.MagazinePageViewListener() {
                @Override
                public void onPageObjectLoaded(int progress, int loadItems) {
                    // Progress is forwarded only while the layout is visible, so off-screen
                    // layouts never update the shared progress handler.
                    if (mLayoutIsVisible)
                        ((MagazineContainerInterface) getContext()).getLoadProgressHandler().updateLeftProgress(progress, loadItems);
                }
            });
        }

        // right page
        if (mRightPage != null) {
            mRightPageView = new MagazinePageView(getContext());
            mRightPageView.setPage(mRightPage);
            mRightPageView.setLayoutParams(lp);
            mRightPageView.init(RIGHT_PAGE, content.getSettings().getAnimationType());
            mRightPageView.setAnimationSynchronizer(mAnimationSynchronizer);
            mAnimationSynchronizer.setRightObjectsContainer(mRightPageView.getObjectsContainer());
            mRightPageView.setListener(new MagazinePageView.MagazinePageViewListener() {
                @Override
                public void onPageObjectLoaded(int progress, int loadItems) {
                    if (mLayoutIsVisible)
                        ((MagazineContainerInterface) getContext()).getLoadProgressHandler().updateRightProgress(progress, loadItems);
                }
            });
        }

        layoutPages(getContext().getResources().getConfiguration());
    }

    /**
     * Loads this layout including left and right page, if present.
     */
    public void load() {
        // A missing page is logged as -1.
        Log.d(LOG_TAG, String.format(Locale.US, "load pages: %d - %d", (mLeftPage != null ? mLeftPage.getPageNumber() : -1), (mRightPage != null ? mRightPage.getPageNumber() : -1)));

        if (mLeftPageView != null) {
            mLeftPageView.load();
        }
        if (mRightPageView != null) {
            mRightPageView.load();
        }
    }

    /**
     * Preloads this layout including left and right page, if present.
     */
    public void preload() {
        Log.d(LOG_TAG, String.format(Locale.US, "preload pages: %d - %d", (mLeftPage != null ? mLeftPage.getPageNumber() : -1), (mRightPage != null ? mRightPage.getPageNumber() : -1)));
        if (mLeftPageView != null) {
            mLeftPageView.preload();

        }

        if (mRightPageView != null) {
            mRightPageView.preload();
        }
    }

    /**
     * Unloads this layout including left and right page, if present,
     * which is the opposite of {@link #load()}.
     */
    public void unload() {
        Log.d(LOG_TAG, String.format(Locale.US, "unload pages: %d - %d", (mLeftPage != null ? mLeftPage.getPageNumber() : -1), (mRightPage != null ? mRightPage.getPageNumber() : -1)));
        if (mLeftPageView != null) {
            mLeftPageView.unload();
        }

        if (mRightPageView != null) {
            mRightPageView.unload();
        }
    }

    /**
     * Shows or hides the content of the double page layout.
     *
     * @param visible set to true to shows the contents
     */
    public void setBothPagesVisible(boolean visible) {
        setElementsVisible(visible);
    }

    /**
     * Sets the visible action in the active holder classes.
     *
     * @param visible shows or hides the elements
     */
    private void setElementsVisible(boolean visible) {
        // Only hiding clears the flags; showing leaves them so onPageChangedInPortrait still skips
        // sides already shown.
        if (!visible) {
            // invisibility equals need of new start animation
            mRightPageAnimationHasRun = false;
            mLeftPageAnimationHasRun = false;
        }

        if (mLeftPageView != null) {
            mLeftPageView.setElementsVisible(visible);
            if (mLeftPage != null)
                Log.i("visibility change setElementsVisibleAction", String.format(Locale.US, "left page %d visible: %b", mLeftPage.getPageNumber(), visible));

        }

        if (mRightPageView != null) {
            mRightPageView.setElementsVisible(visible);
            if (mRightPage != null)
                Log.i("visibility change setElementsVisibleAction" , String.format(Locale.US, "right page %d visible: %b", mRightPage.getPageNumber(), visible));
        }
    }

    public void configurationChanged(Configuration configuration) {
        layoutPages(configuration);
        // Elements are hidden first so start animations rerun after rotation; the flags are
        // cleared inside setElementsVisible(false).
        setElementsVisible(false);

        // Visibility is restored after a one second delay, reading the orientation again at that
        // time rather than the one passed in.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // In portrait only one page is shown, so the single-page logic is used instead of
                // showing both views.
                if (Util.deviceIsInPortrait(getContext())) {
                    setPortraitPageVisibility();
                } else
                    setElementsVisible(mLayoutIsVisible);

            }
        }, 1000);

    }

    /**
     * Shows the correct content of the current pages when in portrait mode.
     */
    private void setPortraitPageVisibility() {
        // show correct left/right page in portrait when device is rotated;
        // the right page is shown only if there is no left page
        mRightPageAnimationHasRun = false;
        mLeftPageAnimationHasRun = false;
        // The right page is picked only when there is no left view; a layout with two pages shows
        // the left one.
        boolean rightPage = mLeftPageView == null;
        if (mLayoutIsVisible) {
            onPageChangedInPortrait(rightPage, true);
            // update load progress
            ((MagazineContainerInterface) getContext()).getLoadProgressHandler().setRightPageVisible(rightPage);
        }
    }

    /**
     * Sets the content of this page for the portrait mode.
     *
     * @param right Set to true to show right page
     * @param force Forces to cause re-do
     */
    public void onPageChangedInPortrait(boolean right, boolean force) {
        Context context = getContext();

        // The first test alone decides this: when the device is not in portrait, the force branch
        // can never be true either, so force never overrides landscape.
        if (!Util.deviceIsInPortrait(context) && !(force && Util.deviceIsInPortrait(context))) {
            // in landscape mode, don't show right page only
            return;
        }

        // without a left page, the right page is shown
        if (right || mLeftPageView == null) {
            // right page
            if (!mRightPageAnimationHasRun) {

                // visibility-change
                if (mLeftPageView != null) {
                    mLeftPageView.setElementsVisible(false);
                    if (mLeftPage != null)
                        Log.i("visibility change onPageChanged" , String.format(Locale.US, "left page %d visible: %b", mLeftPage.getPageNumber(), false));
                }
                if (mRightPageView != null) {
                    mRightPageView.setElementsVisible(true);
                    if (mRightPage != null) {
                        Log.i("visibility change onPageChanged", String.format(Locale.US, "right page %d visible: %b", mRightPage.getPageNumber(), true));
                        // The tracking event should be fired if the PDF Page is available !
                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_PAGE_OPENED, ((MagazineContainerInterface) getContext()).getCoverItem(), mRightPage.getPageNumber(), null);
                    }
                }

                // These flags stop a repeated call for the same side from toggling visibility and
                // firing the tracking event again; switching sides clears the other flag.
                mRightPageAnimationHasRun = true;
                mLeftPageAnimationHasRun = false;
                // With no right view nothing was shown, so the flag is cleared to let a later call
                // retry.
                if (mRightPageView == null) {
                    mRightPageAnimationHasRun = false;
                }
            }
        } else {
            // left page
            if (!mLeftPageAnimationHasRun) {
                // visibility-change

                if (mLeftPageView != null) {
                    mLeftPageView.setElementsVisible(true);
                    if (mLeftPage != null) {
                        Log.i("visibility change onPageChanged", String.format(Locale.US, "left page %d visible: %b", mLeftPage.getPageNumber(), true));
                        // The tracking event should be fired if the PDF is available !
                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_PAGE_OPENED, ((MagazineContainerInterface) getContext()).getCoverItem(), mLeftPage.getPageNumber(), null);
                    }
                }

                if (mRightPageView != null) {
                    mRightPageView.setElementsVisible(false);
                    if (mRightPage != null)
                        Log.i("visibility change onPageChanged", String.format(Locale.US, "right page %d visible: %b", mRightPage.getPageNumber(), false));
                }

                mRightPageAnimationHasRun = false;
                // The flag is set only when a left view exists, so an empty left side stays
                // eligible for a later call.
                mLeftPageAnimationHasRun = mLeftPageView != null;
            }
        }
    }

    /**
     * Relayouts the pages.
     */
    private void layoutPages(Configuration configuration) {
        // All children are removed first so reusing the same page views on each orientation change
        // never adds a view twice.
        removeAllViews();

        int pageWidth = ((MagazineContainerInterface) getContext()).getMagazineContent().getSettings().getPageWidth();
        int pageHeight = ((MagazineContainerInterface) getContext()).getMagazineContent().getSettings().getPageHeight();

        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape pages are added side by side without placeholders; only
                // portrait-shaped pages in landscape get padding for a missing partner.
                if (pageWidth >= pageHeight) {
                    addPages(false);
                    break;
                }

                // portrait pages but landscape mode: add the pages, including placeholders for missing ones
                addPages(true);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                // portrait mode: add the present pages, w/o placeholders
                addPages(false);
                break;
        }


    }

    /**
     * Assigns the left and/or right page to the linear layout, depending on present pages.
     *
     * @param includePlaceholders if pages are in portrait mode: add placeholders if one of the pages is missing
     */
    private void addPages(boolean includePlaceholders) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(((MagazineContainerInterface) getContext()).getMagazineContent().getSettings().getPageWidth(), ((MagazineContainerInterface) getContext()).getMagazineContent().getSettings().getPageHeight());
        lp.weight = 1;

        if (includePlaceholders) {
            if (mLeftPageView != null) {
                addView(mLeftPageView);
            } else {
                // A placeholder with the same size and weight as a page keeps a lone page on its
                // own side instead of letting it fill the row.
                View placeholder = new View(getContext());
                placeholder.setLayoutParams(lp);
                addView(placeholder);
            }
            if (mRightPageView != null) {
                addView(mRightPageView);
            } else {
                View placeholder = new View(getContext());
                placeholder.setLayoutParams(lp);
                addView(placeholder);
            }
        } else {
            if (mLeftPageView != null) {
                addView(mLeftPageView);
            }

            if (mRightPageView != null) {
                addView(mRightPageView);
            }
        }

        // When neither view exists the configuration is left unchanged, which stays null if it was
        // never set.
        if (mLeftPageView != null && mRightPageView != null) {
            mDoublePageConfiguration = DoublePageConfiguration.TWO_PAGES;
        } else if (mLeftPageView != null) {
            mDoublePageConfiguration = DoublePageConfiguration.LEFT_PAGE_ONLY;
        } else if (mRightPageView != null) {
            mDoublePageConfiguration = DoublePageConfiguration.RIGHT_PAGE_ONLY;
        }


    }


}
