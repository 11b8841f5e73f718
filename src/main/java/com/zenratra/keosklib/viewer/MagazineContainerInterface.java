package com.zenratra.keosklib.viewer;

import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.loadprogress.LoadProgressHandler;
import com.zenratra.keosklib.viewer.scrollview.ZoomScrollView;

/**
 * Container fragment containing either a {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView}
 * for PDFs, ePap or {@link com.zenratra.keosklib.viewer.webview.MagazineWebView} for HTML5.
 */
public interface MagazineContainerInterface {

    /**
     * Returns the local filesystem path (as String).
     *
     * @return local filesystem path
     */
    public String getMagazinePath();

    /**
     * Returns the belonging cover item instance.
     *
     * @return cover item instance
     */
    public CoverItem getCoverItem();

    /**
     * Retuns the corresponding loadmanger instance.
     *
     * @return {@link LoadManager} instance
     */
    public LoadManager getLoadManager();

    /**
     * Scrolls the views internal view pager to the next position.
     */
    public void scrollToNextPage();

    /**
     * Scrolls the views internal view pager to the previous position.
     */
    public void scrollToPreviousPage();

    /**
     * Scrolls the views internal view pager to the specified page position (0-based).
     *
     * @param page The page position to scroll to.
     * @return True if successfully scrolled
     */
    public boolean jumpToPage(final int page, boolean acceptLoadingPage);

    /**
     * Scrolls the views internal view pager to the specified magazine page.
     *
     * Depending on how many pages are contained within each actual PDF page, the position of
     * the final scroll position on the views viewpager might not refer to the specified magazine
     * page. Instead, the page is the total page sum of all block of pages for each pdf page
     * until the page specified is reached. This functionality is used to jump to the corresponding
     * pdf page where the magazine page is shown.
     *
     * @param page The magazine page to scroll to.
     * @return True if successfully scrolled, otherwise false.
     */
    public boolean jumpToMagazinePage(final int page);

    /**
     * Resets any previously set scale transformation. Useful when transformation is used and a
     * new pdf page is shown, thus, the page should be reset to the default state.
     */
    public void resetScale();

    /**
     * Returns the group id if the belonging cover item of this container instance is encrypted.
     * @return group id
     */
    public int getGroupId();

    /**
     * When a new magazine was downloaded and this magazine container publication was created, the
     * magazine needs to be fixed on encryption reasons. Thus, decryption will be used, but in an
     * asynchronous way. The subscribed delegate of the loadmanager returned by this method will be
     * informed whenever decryption finished.
     *
     * @return {@link LoadManager} to subscribe to
     */
    public LoadManager getDecryptPdfLoadManager();

    /**
     * Returns the id of a magazine if the belonging cover item is not published via Keoskmanager.
     *
     * @return magazine id
     */
    public String getMagazineExternalMagID();

    /**
     * Returns the loadprogess handler instance for reporting progress of rendering process.
     *
     * @return load progress handler  instance
     */
    public LoadProgressHandler getLoadProgressHandler();

    /**
     * Returns the current view pager of the {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView}
     * item. This might be not reliable in the associated {@link MagazineScrollView} because of multiple beings.
     *
     * @return current view pagers position
     */
    public int getPagerCurrentItem();

    /**
     * Returns whether this cover item of this container is published for KeoskLibrary or not.
     *
     * @return true/false
     */
    public boolean getIsForSale();

    /**
     * Returns the magazine content instance (definied be the meta.xml) associated to the cover item
     * piece belonging to this container.
     *
     * @return {@link MagazineContent} instance
     */
    public MagazineContent getMagazineContent();

    /**
     * Mostly used from {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView}  when the
     * user clicked (not panned or scrolled) somewhere. If cover item piece rendered as clickable
     * transparent image, the event, from where the magazine was opened from, can be executed again.
     *
     * @param event
     */
    public void onSingleTapUp(Object event);

    /**
     * Mostly used from {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView}  when the
     * zoom/scroll tool is entered. That method can be used to hide anbigues sidebars or tabbars.
     */
    public void onZoomToolEntered();

    /**
     * Mostly used from {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView}  when the
     * zoom/scroll tool is closed.
     *
     * @param byScroll
     */
    public void onZoomToolClosed(boolean byScroll);

    /**
     * Indicates, whether the zoom/scroll tool is opened currently.
     *
     * @return openend or closed zoom/scroll tool
     */
    public boolean isInZoomTool();

    /**
     * Mostly used from {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView} when the current
     * scene of the zoom/scroll tool has changed.
     *
     * @param currentSceneName
     */
    public void onZoomToolSceneChanged(String currentSceneName);

    /**
     * Mostly used from {@link com.zenratra.keosklib.viewer.scrollview.ZoomScrollView} or {@link MagazineWebView} when
     * a new page is shown in the magazine and the position is on right or left side of the current
     * magazine container.
     *
     * @param onRightSide
     */
    public void onPageSideChanged(boolean onRightSide);

    /**
     * Mostly used from {@link com.zenratra.keosklib.viewer.webview.MagazineWebView}. If an new intent for an article
     * identified by the given article id.
     * @param articleId
     */
    public void openSmarticleForArticleId(String articleId);

    /**
     * Opens the zoom/scroll tool first component reading a local xml file with loadmanager core.
     *
     * @param animation
     */
    public void openZoomTool(ZoomScrollView.ZoomToolSceneMove animation);
}
