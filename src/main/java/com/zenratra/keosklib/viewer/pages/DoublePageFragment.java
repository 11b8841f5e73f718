/*
 * A fragment that shows one spread of a magazine, with one or two pages, inside a zoomable scroll
 * view. initialize builds the view tree (scroll view, content frame, double page layout) and maps
 * the spread position to page indices. It then collects the zoom scenes of those pages, computes
 * bitmask indicators for texts, scenes and articles, marks the first and last spread, and sets the
 * initial scale. Calls to load or preload made before the layout exists are stored as flags and
 * replayed in onStart. Scroll view events pass through an inner listener to the hosting activity,
 * which must implement MagazineContainerInterface.
 */
package com.zenratra.keosklib.viewer.pages;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.magazine.MagazinePageScene;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.elements.MagazineElement;
import com.zenratra.keosklib.viewer.scrollview.ZoomScrollView;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomSceneObject;

import java.util.ArrayList;
import java.util.List;

public class DoublePageFragment extends Fragment {
    private int mPosition;
    /**
     * The three indicator fields are bitmasks: 2 marks the left page and 1 the right page, so 3
     * means both pages and 0 means neither.
     */
    private int mZoomToolVersionValue;
    private int mSmarticleButtonVersionValue;
    private int mTextPageVersionsValue;
    private MagazineContent mMagContent;
    private ArrayList<ZoomSceneObject> mPageScenesList;
    private ZoomScrollView mZoomScrollView;
    private ZoomContentFrameLayout mContainerFrameLayout;
    private DoublePageLayout mDoublePageLayout;
    private boolean mIsFragmentVisible;
    private boolean mIsRightPageVisible;
    /**
     * Set by load() or preload() while the layout is null; onStart replays the request and clears
     * the flag.
     */
    private boolean mLoadRequested = false;
    private boolean mPreloadRequested = false;
    private final ZoomScrollListener mZoomScrollListener = new ZoomScrollListener();

    /**
     * Number of pages actually placed in this spread (0, 1 or 2); reset by each initialize and
     * read by updateScale to pick the portrait scale.
     */
    private int mNrOfPages = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later cast of getActivity() to MagazineContainerInterface relies on this check, so
        // a wrong host fails here instead of on the first event.
        if (!(getActivity() instanceof MagazineContainerInterface)) {
            throw new RuntimeException(
                    "Activity must implement the MagazineContainerInterface.");
        }
        // Arguments take precedence over saved state; if both are missing, the position stays 0,
        // the first spread.
        Bundle args = getArguments();
        if (args != null) {
            mPosition = args.getInt("position");
        } else if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position");
        }
        mIsFragmentVisible = false;
        mIsRightPageVisible = false;
        // The list is created here if still missing, so hasZoomScenes() works before the view exists;
        // initialize() creates it anew each time it builds the view, so scenes are not added twice.
        if (this.mPageScenesList == null) {
            mPageScenesList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tree is built once per view lifetime; onDestroyView nulls mZoomScrollView, so the
        // next onCreateView builds it again.
        if (mZoomScrollView == null) {
            initialize(mPosition, getActivity());
        }
        return mZoomScrollView;
    }

    @Override
    public void onDestroyView() {
        //clean up all references
        unload();
        // Detaching the listener stops the discarded scroll view from forwarding events to the
        // activity.
        mZoomScrollView.removeListener(mZoomScrollListener);
        mDoublePageLayout = null;
        mZoomScrollView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        Log.v("memory", "start view: " + this.mPosition);
        // Preload runs before load so that the container frame is attached as the scroll view's
        // content before the pages load.
        if (mPreloadRequested) {
            mDoublePageLayout.preload();
            mZoomScrollView.setContentLayout(mContainerFrameLayout);
            mPreloadRequested = false;
        }
        if (mLoadRequested) {
            mDoublePageLayout.load();
            mLoadRequested = false;
        }
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", mPosition);
        super.onSaveInstanceState(outState);
    }

    public void initialize(int pos, Activity activity) {
        //initialize views
        this.mZoomScrollView = new ZoomScrollView(activity);
        // A fresh list on every build, so scenes from an earlier build are never added to the list
        // twice.
        this.mPageScenesList = new ArrayList<>();
        LinearLayout.LayoutParams container_frame_layout_params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        this.mZoomScrollView.setLayoutParams(container_frame_layout_params);
        this.mZoomScrollView.setBackgroundColor(
                android.graphics.Color.TRANSPARENT);

        this.mContainerFrameLayout = new ZoomContentFrameLayout(activity);
        LinearLayout.LayoutParams double_page_params
                = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mContainerFrameLayout.setLayoutParams(double_page_params);
        mDoublePageLayout = new DoublePageLayout(activity);
        mContainerFrameLayout.addView(mDoublePageLayout);
        boolean pageHasTexts;
        boolean pageHasScenes;
        boolean pageHasPlugins;
        mNrOfPages = 0;
        mMagContent = ((MagazineContainerInterface) activity).getMagazineContent();

        // Example: with startsWith2Pages, pos 3 gives left 6 and right 7. Without it, the indices
        // shift down to 5 and 6, and pos 0 gives left -1 and right 0, so the first spread shows
        // only the right page.
        int leftPageIndex = pos * 2;
        int rightPageIndex = leftPageIndex + 1;
        if (mMagContent != null) {
            if (!mMagContent.getSettings().startsWith2Pages()) {
                leftPageIndex--;
                rightPageIndex--;
            }
            // no right page if its index lies beyond the last page
            if (!(rightPageIndex < mMagContent.getPageCount())) {
                rightPageIndex = -1;
            }
            MagazinePage leftPage;
            MagazinePage rightPage;
            //left page
            pageHasTexts = false;
            pageHasScenes = false;
            pageHasPlugins = false;
            if (leftPageIndex > -1
                    && leftPageIndex < mMagContent.getPageList().size()) {
                leftPage = mMagContent.getPageList().get(leftPageIndex);
                mDoublePageLayout.setLeftPage(leftPage);
                //check for zoom tool scenes
                List<MagazinePageScene> scenes = leftPage.getScenesList();
                // A non-null but empty list still counts as having scenes while adding no scene
                // objects.
                if (scenes != null) {
                    pageHasScenes = true;
                    for (int i = 0; i < scenes.size(); i++) {
                        MagazinePageScene scn_n = scenes.get(i);
                        // The last argument is the scene's place among its page's scenes, such as
                        // "2/3" for the second of three.
                        this.mPageScenesList.add(new ZoomSceneObject(
                                leftPage.getPageNumber(), scn_n,
                                ZoomSceneObject.Page.LEFT,
                                (i + 1) + "/" + scenes.size()));
                    }
                }
                //check for texts and plugins
                pageHasTexts = leftPage.showTexts();
                pageHasPlugins = leftPage.hasArticle();
                // Counted only when a page was actually placed, so an out-of-range left index (-1)
                // leaves a one-page spread.
                mNrOfPages++;
            }
            //right page
            boolean secondPageHasTexts = false;
            boolean secondPageHasScenes = false;
            boolean secondPageHasPlugins = false;
            if (rightPageIndex > -1
                    && rightPageIndex < mMagContent.getPageList().size()) {
                rightPage = mMagContent.getPageList().get(rightPageIndex);
                mDoublePageLayout.setRightPage(rightPage);
                //check for zoom tool scenes
                List<MagazinePageScene> scenes = rightPage.getScenesList();
                if (scenes != null) {
                    secondPageHasScenes = true;
                    for (int i = 0; i < scenes.size(); i++) {
                        MagazinePageScene scn_n = scenes.get(i);
                        this.mPageScenesList.add(new ZoomSceneObject(
                                rightPage.getPageNumber(), scn_n,
                                ZoomSceneObject.Page.RIGHT,
                                (i + 1) + "/" + scenes.size()));
                    }
                }
                //check for texts and plugins
                secondPageHasTexts = rightPage.showTexts();
                secondPageHasPlugins = rightPage.hasArticle();
                mNrOfPages++;
            }
            mZoomScrollView.setStartsWith2Pages(
                    mMagContent.getSettings().startsWith2Pages());
            // add scenes to zoom scroll view
            mZoomScrollView.setZoomScenes(this.mPageScenesList);
            // set and show pages
            mDoublePageLayout.setUpPages();
            // set text visible indicator (left page = 2, right page = 1)
            mTextPageVersionsValue = 0;
            if (pageHasTexts){
                mTextPageVersionsValue += 2;
            }
            if (secondPageHasTexts)
                mTextPageVersionsValue += 1;
            // set zoom tool indicator
            mZoomToolVersionValue = 0;
            if (pageHasScenes)
                mZoomToolVersionValue += 2;
            if (secondPageHasScenes)
                mZoomToolVersionValue += 1;
            // set smarticle indicator
            mSmarticleButtonVersionValue = 0;
            if (pageHasPlugins){
                mSmarticleButtonVersionValue += 2;
            }
            if (secondPageHasPlugins){
                mSmarticleButtonVersionValue += 1;
            }
        }

        //check first or last page
        if (mMagContent != null) {
            int totalPages = mMagContent.getPageCount();
            // With startsWith2Pages the first spread holds pages 0 and 1, so an even page count
            // ends one spread earlier.
            int offset = mMagContent.getSettings().startsWith2Pages() ? 1 : 0;
            int lastPage;
            // Example: 10 pages with offset 1 give lastPage 4 (pages 8 and 9); with offset 0 they
            // give 5 (page 9 alone). With 9 pages, both cases give 4.
            if (totalPages % 2 == 0) {
                lastPage = (totalPages / 2) - offset;
            } else {
                lastPage = totalPages / 2;
            }
            // A single spread is both first and last. For a middle spread neither flag is set
            // here, so the scroll view keeps the values it already has.
            if (pos == 0 && pos == lastPage) {
                mZoomScrollView.setIsFirstPage(true);
                mZoomScrollView.setIsLastPage(true);
            } else if (pos == 0) {
                mZoomScrollView.setIsFirstPage(true);
                mZoomScrollView.setIsLastPage(false);
            } else if (pos == lastPage) {
                mZoomScrollView.setIsFirstPage(false);
                mZoomScrollView.setIsLastPage(true);
            }
        }
        this.mZoomScrollView.addListener(mZoomScrollListener);
        // updateScale also resets the view to the left page, so a fresh spread always starts on
        // its left side.
        this.updateScale(activity.getResources().getConfiguration());
    }

    public int getZoomToolPagesIndicator() {
        return mZoomToolVersionValue;
    }

    public int getSmarticleButtonIndicator() {
        return mSmarticleButtonVersionValue;
    }

    public int getTextOnlyPagesIndicator() {
        return mTextPageVersionsValue;
    }

    /**
     * @return true if the displayed page should be the right page
     */
    public boolean checkIsRightPage() {
        // Before the view exists, or after it is destroyed, the left page is assumed.
        if (mZoomScrollView != null)
            return mZoomScrollView.checkIsRightPage();
        else
            return false;
    }

    public void onConfigurationChangeOccured(boolean enteredPortrait) {
        if (mZoomScrollView != null) {
            this.mZoomScrollView.onConfigurationChangedOccured(enteredPortrait);
        }
    }

    public DoublePageLayout.DoublePageConfiguration getDoublePageConfiguration() {
        return mDoublePageLayout.getDoublePageConfiguration();
    }

    /**
     * The scale factor that represents the actual size of the view. The value 1 is the initial
     * scale of the screen.
     *
     * @return scale value
     */
    public float getScale() {
        // Returns the initial scale of 1 while no view exists.
        if (mZoomScrollView == null)
            return 1f;
        else
            return mZoomScrollView.getScale();
    }

    public int getContentTopPadding() {
        if (mZoomScrollView != null) {
            return mZoomScrollView.getContentTopPadding();
        } else {
            return 0;
        }
    }

    public int getContentLeftPadding() {
        if (mZoomScrollView != null) {
            return mZoomScrollView.getContentLeftPadding();
        } else {
            return 0;
        }
    }

    public void configurationChanged(Configuration newConfig) {
        // The layout updates first, then the scale is chosen again for the new orientation and
        // page count.
        this.mDoublePageLayout.configurationChanged(newConfig);
        this.updateScale(newConfig);
    }

    public void setMagazineContent(MagazineContent magContent) {
        this.mMagContent = magContent;
    }

    /**
     * When the view does not exist yet, the request is deferred to onStart.
     */
    public void load() {
        if (mDoublePageLayout != null) {
            mDoublePageLayout.load();
        } else {
            mLoadRequested = true;
        }
    }

    /**
     * Preloading also attaches the container frame as the scroll view's content; both views must
     * exist, or the request waits for onStart.
     */
    public void preload() {
        if (mDoublePageLayout != null && mZoomScrollView != null) {
            mDoublePageLayout.preload();
            mZoomScrollView.setContentLayout(mContainerFrameLayout);
        } else {
            mPreloadRequested = true;
        }
    }

    /**
     * Detaching the content layout means preload() must run again before the pages are shown in
     * the scroll view.
     */
    public void unload() {
        if (mDoublePageLayout != null) {
            mDoublePageLayout.unload();
        }
        if (mZoomScrollView != null) {
            mZoomScrollView.setContentLayout(null);
        }
    }

    /**
     * The flag is stored even without a layout, so the visibility can be read back later through
     * getElementsVisible.
     */
    public void setElementsVisible(boolean isVisible) {
        this.mIsFragmentVisible = isVisible;
        if (mDoublePageLayout != null) {
            mDoublePageLayout.setLayoutIsVisible(isVisible);
            // In portrait only the side last reported by the scroll view is shown, and the
            // progress handler is told which side that is. In landscape, or when hiding, both
            // pages take the same visibility.
            if (Util.deviceIsInPortrait(this.getActivity()) && isVisible) {
                mDoublePageLayout.onPageChangedInPortrait(
                        mIsRightPageVisible, false);
                ((MagazineContainerInterface)
                        this.getActivity()).getLoadProgressHandler()
                        .setRightPageVisible(mIsRightPageVisible);
            } else {
                mDoublePageLayout.setBothPagesVisible(isVisible);
            }
        }
    }

    public boolean getElementsVisible() {
        return mIsFragmentVisible;
    }

    public void setPageScrollValues() {
        // set visible position of scroll view (left or
        // right)
        int[] fLoc = new int[2];
        // A negative x means the scroll view begins left of the screen edge; the scroll is then
        // set to half its measured width on the x axis.
        mZoomScrollView.getLocationOnScreen(fLoc);
        int posX = fLoc[0];
        if (posX < 0) {
            mZoomScrollView.updateScroll(mZoomScrollView.getMeasuredWidth() / 2,
                    0);
        }
    }

    public void scrollToRightPage() {
        if (mZoomScrollView != null) {
            this.mZoomScrollView.scrollToRightPage(true);
        }
    }

    public void scrollToLeftPage() {
        if (mZoomScrollView != null) {
            // The false argument makes the shared scroll method target the left page.
            this.mZoomScrollView.scrollToRightPage(false);
        }
    }

    public void setRightPage() {
        this.mZoomScrollView.setShowRightPage(true);
    }

    public void setLeftPage() {
        this.mZoomScrollView.setShowLeftPage(true);
    }

    // quit zoom mode when turning pages
    public void resetScale() {
        this.mZoomScrollView.rescale(false);
    }

    /**
     * A view can have only one parent, so the element is removed from its old parent before being
     * added here.
     */
    public void addElementOrContentBoxView(View element_or_box, int zOrder) {
        ViewGroup parent = (ViewGroup) element_or_box.getParent();
        if (parent != null) {
            parent.removeView(element_or_box);
            parent.clearDisappearingChildren();
        }
        // The z order is stored as a view tag under R.id.z_order on the element itself.
        element_or_box.setTag(R.id.z_order, zOrder);
        mContainerFrameLayout.addView(element_or_box);
        // shift double page layout to top if element should be put below
        boolean withException = element_or_box instanceof MagazineElement
                && !((MagazineElement) element_or_box).isAboveMagazine();
        if (withException)
            mContainerFrameLayout.bringChildToFront(mDoublePageLayout);
    }

    public void closeZoomTool(boolean animated) {
        this.mZoomScrollView.closeZoomTool(animated, true);
    }

    public boolean hasZoomScenes() {
        // True only when at least one scene was collected from the spread's pages.
        return mPageScenesList != null && mPageScenesList.size() > 0;
    }

    public void openZoomTool(
            int scroll_duration, ZoomScrollView.ZoomToolSceneMove move) {
        this.mZoomScrollView.openZoomTool(scroll_duration, move);
    }

    // set up method that moves the zoom tool view to the view's next zoom
    // scene
    public void zoomToNextZoomScene() {
        this.mZoomScrollView.zoomToNextZoomScene(
                ZoomScrollView.ZoomToolSceneMove.MOVE_NEXT);
    }

    // set up method that moves the zoom tool view to the view's previous zoom
    // scene
    public void zoomToPreviousZoomScene() {
        this.mZoomScrollView.zoomToNextZoomScene(
                ZoomScrollView.ZoomToolSceneMove.MOVE_PREVIOUS);
    }

    private void updateScale(Configuration newConfig) {
        // Landscape always uses 34. Portrait uses 48 for two pages and 34 for one. Any other
        // orientation skips the rescale but still resets to the left page.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mZoomScrollView.setInitialScale((byte) 34);
                mZoomScrollView.rescale(true);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (mNrOfPages == 2) {
                    mZoomScrollView.setInitialScale((byte) 48);
                } else {
                    mZoomScrollView.setInitialScale((byte) 34);
                }
                mZoomScrollView.rescale(true);
                break;
        }
        mZoomScrollView.setShowLeftPage(true);
    }

    public ZoomScrollView getZoomScrollView() {
        return mZoomScrollView;
    }

    /**
     * A non-static inner class, so it can reach getActivity() and the fragment's page-side fields.
     * The casts rely on the host check in onCreate.
     */
    private class ZoomScrollListener implements ZoomScrollView.ZoomScrollViewListener {
        @Override
        public void onSingleTapUp(ZoomScrollView zoomScrollView) {
            ((MagazineContainerInterface) getActivity())
                    .onSingleTapUp(zoomScrollView);
        }

        @Override
        public void onSettle(String method) {
        }

        /**
         * The activity is told about the new dominant side, and the progress handler gets the same
         * value.
         */
        @Override
        public void onDominantPageChanged(boolean isRightPage) {
            ((MagazineContainerInterface) getActivity()).onPageSideChanged(
                    isRightPage);
            ((MagazineContainerInterface) getActivity())
                    .getLoadProgressHandler().setRightPageVisible(isRightPage);
        }

        @Override
        public void onVisiblePageChanged(boolean isRight) {
            // The portrait layout is updated only while the fragment is visible, but the side is
            // always recorded so setElementsVisible can apply it later.
            if (mIsFragmentVisible) {
                // this is only for portrait
                mDoublePageLayout.onPageChangedInPortrait(isRight, false);
            }
            mIsRightPageVisible = isRight;
        }

        @Override
        public boolean isInZoomTool() {
            return ((MagazineContainerInterface) getActivity()).isInZoomTool();
        }

        @Override
        public void openZoomTool(ZoomScrollView.ZoomToolSceneMove move) {
            ((MagazineContainerInterface) getActivity()).openZoomTool(move);
        }

        @Override
        public void onZoomToolClosed(boolean isTrackedEvent) {
            ((MagazineContainerInterface) getActivity()).onZoomToolClosed(
                    isTrackedEvent);
        }

        @Override
        public void onZoomToolSceneChanged(String txt) {
            ((MagazineContainerInterface) getActivity()).
                    onZoomToolSceneChanged(txt);
        }

        @Override
        public void scrollToNextPage() {
            ((MagazineContainerInterface) getActivity()).scrollToNextPage();
        }

        @Override
        public void scrollToPreviousPage() {
            ((MagazineContainerInterface) getActivity()).scrollToPreviousPage();
        }

        @Override
        public void onZoomToolEntered() {
            ((MagazineContainerInterface) getActivity()).onZoomToolEntered();
        }
    }
}
