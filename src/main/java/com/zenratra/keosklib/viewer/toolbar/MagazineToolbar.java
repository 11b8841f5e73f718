/*
 * Hosts a magazine viewer's top toolbar with close, search, share, bookmark, PDF and index
 * buttons, and opens the matching panel when one is tapped. Every button goes through one shared
 * click listener, which tracks the tap, closes whatever panel is open and moves the highlight to
 * the tapped button. The host is reached only through MagazineToolbarInterface, which supplies the
 * cover, page and article data and performs all navigation. Views are looked up and a broadcast
 * receiver is registered when the toolbar is attached, and the receiver is unregistered on detach.
 * Article-area broadcasts hide the toolbar or toggle it, with an animation.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.bookmark.BookmarkCustomView;
import com.zenratra.keosklib.bookmark.BookmarkListItem;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryList;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.MagazineElementArticleArea;
import com.zenratra.keosklib.viewer.smarticle.SmarticleActivity;

import database.Bookmark;

public class MagazineToolbar extends RelativeLayout {

    /**
     * Host contract that feeds the toolbar with cover, page and article data and carries out
     * navigation; every click handler and every panel calls back through it.
     */
    public interface MagazineToolbarInterface {
        void closePriceView();
        CoverItem getCoverItem();
        void closeMagazine();
        int getCurrentMagazinePage();
        void jumpToPage(int page);
        void jumpToArticle(String articleId);
        void openMagazineViewer(CoverItem coverItem, int page);
        void openArticleViewer(CoverItem coverItem, String articleId);
        Activity getActivity();
        MagazineContent getMagazineContent();
        void toolbarViewClosed();

        ArticleSummaryList getArticleSummaryList();

        void downloadThumbnailsZip(BaseDataDownloadListener<Void> baseDataDownloadListener);

        String getArticleId();

        String getArticleTitle();
    }

    /**
     * Assigned by setToolbarInterface; it must be set before any button is tapped, because the
     * click handlers use it without a null check.
     */
    MagazineToolbarInterface mMagazineToolbarInterface;

    private Context mContext;

    private TextView mCloseButton;

    private TextView mSearchButton;

    private TextView mShareButton;

    private TextView mBookmarkButton;

    private TextView mPdfButton;

    private TextView mIndexButton;

    /**
     * Button whose panel is open and shown in the selected colour, or null when no panel is
     * selected; the share button is never left selected.
     */
    private TextView mSelectedButton = null;

    private MagazineToolbarSearchView mSearchView;

    private BookmarkCustomView mBookmarkView;

    private MagazinetToolbarIndexView mIndexView;

    /**
     * When set, the share chooser is started from this context instead of the view's own.
     */
    public Context mActivityContext = null;

    /**
     * Set to false while a click is handled, so deselectIcons leaves the selection untouched until
     * the handler has finished.
     */
    private boolean mCanDeselectButton = true;

    /**
     * While false, hideToolbar returns at once and the toolbar stays on screen.
     */
    private boolean mCanHideToolbar = true;

    public MagazineToolbar(Context context) {
        super(context);

        mContext = context;
    }

    public MagazineToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public MagazineToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    public void setToolbarInterface(MagazineToolbarInterface magazineToolbarInterface) {
        mMagazineToolbarInterface = magazineToolbarInterface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Nulling the field after unregistering stops a second detach from unregistering the same
        // receiver again; the next attach then creates a fresh one.
        if (mBroadcastReceiver != null) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Like the other visibility setters, this works only after init has run on attach, because the
     * button fields are assigned there.
     */
    public void setPdfButtonVisible(boolean visible) {
        if (visible)
            mPdfButton.setVisibility(VISIBLE);
        else
            mPdfButton.setVisibility(GONE);
    }

    public void setBookmarkButtonVisible(boolean visible) {
        if (visible)
            mBookmarkButton.setVisibility(VISIBLE);
        else
            mBookmarkButton.setVisibility(GONE);
    }

    public void setShareButtonVisible(boolean visible) {
        if (visible)
            mShareButton.setVisibility(VISIBLE);
        else
            mShareButton.setVisibility(GONE);
    }

    public void setSeachButtonVisible(boolean visible) {
        if (visible)
            mSearchButton.setVisibility(VISIBLE);
        else
            mSearchButton.setVisibility(GONE);
    }

    /**
     * Looks up the three panels and six buttons in this layout, wires the click listener and
     * receiver, and then applies the app settings to the buttons.
     */
    private void init() {
        mIndexView = findViewById(R.id.magazine_toolbar_index);
        mSearchView = findViewById(R.id.magazine_toolbar_search);
        mBookmarkView = findViewById(R.id.bookmark_layout);

        mBookmarkView.setMagazineHeaderVisibility(true);

        // One listener serves all buttons and tells them apart by comparing view identity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In SmarticleActivity, close leads back to the page view through showPdf, and
                // article events are tracked with page 0 and the article title; anywhere else the
                // magazine is closed and the current page is tracked.
                if (v == mCloseButton) {
                    if (mMagazineToolbarInterface.getActivity().getClass() == SmarticleActivity.class) {
                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_CLOSE_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, mMagazineToolbarInterface.getArticleTitle());

                        showPdf();
                    }
                    else {
                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_CLOSE_CLICK, mMagazineToolbarInterface.getCoverItem(), mMagazineToolbarInterface.getCurrentMagazinePage(), null);

                        mMagazineToolbarInterface.closeMagazine();
                    }
                }
                else {
                    mCanDeselectButton = false;

                    // The previous selection is always undone first: its panel is closed and its
                    // button goes back to the normal colour.
                    if (mSelectedButton != null) {
                        hideOpenedViews();

                        mSelectedButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButton));
                    }

                    // Tapping the selected button a second time toggles it off: the panel was
                    // already closed above, so only the selection is cleared.
                    if (v == mSelectedButton) {
                        mSelectedButton = null;
                    }
                    else {
                        mSelectedButton = (TextView) v;
                        mSelectedButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButtonSelected));

                        if (v == mSearchButton) {
                            if (mMagazineToolbarInterface.getActivity().getClass() == SmarticleActivity.class)
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_SEARCH_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, mMagazineToolbarInterface.getArticleTitle());
                            else
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_SEARCH_CLICK, mMagazineToolbarInterface.getCoverItem(), mMagazineToolbarInterface.getCurrentMagazinePage(), null);

                            showSearch();
                        }
                        else if (v == mShareButton) {
                            if (mMagazineToolbarInterface.getActivity().getClass() == SmarticleActivity.class)
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_SHARE_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, mMagazineToolbarInterface.getArticleTitle());
                            else
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_SHARE_CLICK, mMagazineToolbarInterface.getCoverItem(), mMagazineToolbarInterface.getCurrentMagazinePage(), null);

                            // Share opens a system chooser and no panel, so the highlight is
                            // removed again right after the chooser starts.
                            showShare();

                            mSelectedButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButton));

                            mSelectedButton = null;
                        }
                        else if (v == mBookmarkButton) {
                            if (mMagazineToolbarInterface.getActivity().getClass() == SmarticleActivity.class)
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_BOOKMARKS_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, mMagazineToolbarInterface.getArticleTitle());
                            else
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_BOOKMARKS_CLICK, mMagazineToolbarInterface.getCoverItem(), mMagazineToolbarInterface.getCurrentMagazinePage(), null);

                            showBookmark();
                        }
                        else if (v == mPdfButton) {
                            // Only the article event is tracked here, because init hides this
                            // button whenever the interface is already set.
                            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_PDF_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, mMagazineToolbarInterface.getArticleTitle());

                            showPdf();
                        }
                        else if (v == mIndexButton) {
                            if (mMagazineToolbarInterface.getActivity().getClass() == SmarticleActivity.class)
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_INDEX_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, mMagazineToolbarInterface.getArticleTitle());
                            else
                                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_TOC_CLICK, mMagazineToolbarInterface.getCoverItem(), mMagazineToolbarInterface.getCurrentMagazinePage(), null);

                            showIndex();
                        }
                    }

                    mCanDeselectButton = true;
                }
            }
        };

        mCloseButton = findViewById(R.id.magazine_toolbar_close_button);
        mSearchButton = findViewById(R.id.magazine_toolbar_search_button);
        mShareButton = findViewById(R.id.magazine_toolbar_share_button);
        mBookmarkButton = findViewById(R.id.magazine_toolbar_bookmark_button);
        mPdfButton = findViewById(R.id.magazine_toolbar_pdf_button);
        mIndexButton = findViewById(R.id.magazine_toolbar_index_button);

        mCloseButton.setOnClickListener(onClickListener);
        mSearchButton.setOnClickListener(onClickListener);
        mShareButton.setOnClickListener(onClickListener);
        mBookmarkButton.setOnClickListener(onClickListener);
        mPdfButton.setOnClickListener(onClickListener);
        mIndexButton.setOnClickListener(onClickListener);

        // TOGGLE_ARTICLE_AREAS flips the toolbar; for example, a visible toolbar is hidden, and a
        // GONE one slides back in. HIDE_ARTICLE_AREAS only hides it.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(MagazineElementArticleArea.TOGGLE_ARTICLE_AREAS)) {
                    if (getVisibility() == VISIBLE)
                        hideToolbar();
                    else
                        showToolbar();
                }

                if (intent.getAction().equals(MagazineElementArticleArea.HIDE_ARTICLE_AREAS)) {
                    hideToolbar();
                }
            }
        };

        // The filter is built with ARTICLE_AREAS_FILTER as its first action, and the two actions
        // handled above are added to it.
        IntentFilter intentFilter = new IntentFilter(MagazineElementArticleArea.ARTICLE_AREAS_FILTER);
        intentFilter.addAction(MagazineElementArticleArea.TOGGLE_ARTICLE_AREAS);
        intentFilter.addAction(MagazineElementArticleArea.HIDE_ARTICLE_AREAS);

        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

        // This runs only if setToolbarInterface was called before attach; otherwise the buttons
        // keep the visibility set in the layout. The PDF button starts hidden here, and the host
        // can show it later with setPdfButtonVisible.
        if (mMagazineToolbarInterface != null) {
            mPdfButton.setVisibility(View.GONE);

            AuthenticationAppSettings appSettings = AppConfig.getInstance(mMagazineToolbarInterface.getActivity()).getAppSettings();

            setBookmarkButtonVisible(appSettings.isBookmarksEnabled());
            setShareButtonVisible(appSettings.isMagazineShareFunctionEnabled());
        }
    }

    /**
     * Returns early if search is already showing, so it is not reopened; otherwise it closes the
     * price view and the other panels before showing search.
     */
    private void showSearch() {
        if (mSearchView.getVisibility() == VISIBLE)
            return;

        mMagazineToolbarInterface.closePriceView();

        hideOpenedViews();

        mSearchView.showSearch(mMagazineToolbarInterface);
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The link depends on the configured share type: a
     * "magazine_link" share points at the current page, and any other type shares the app's store
     * page, built from the package name.
     */
    private void showShare() {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        String shareType = AppConfig.getInstance(mMagazineToolbarInterface.getActivity()).getAppSettings().getMagazineShareType();

        if (shareType.equals("magazine_link")) {
            CoverItem coverItem = mMagazineToolbarInterface.getCoverItem();

            // The cover's own share URL is preferred when it exists; for example, share URL S on
            // page 5 gives "S/page/5". Without one, the link is built from the group and magazine
            // external ids plus the page.
            if (coverItem.getShareUrl() != null)
                sendIntent.putExtra(Intent.EXTRA_TEXT, coverItem.getShareUrl() + "/page/" + mMagazineToolbarInterface.getCurrentMagazinePage());
            else
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.reader-app.example/app/#/html5/" + coverItem.getGroupExternalId() + "/" + coverItem.getMagazineExternalId() + "/page/" + mMagazineToolbarInterface.getCurrentMagazinePage());
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + mMagazineToolbarInterface.getActivity().getPackageName());
        }

        sendIntent.setType("text/plain");

        // The chooser is started from mActivityContext when it is set, and from the view's own
        // context otherwise.
        if (mActivityContext != null)
            mActivityContext.startActivity(Intent.createChooser(sendIntent, "Share app"));
        else
            getContext().startActivity(Intent.createChooser(sendIntent, "Share app"));
    }

    /**
     * Captures the current page, article and activity and hands them to the bookmark panel. It
     * also installs a callback that turns a tapped bookmark into navigation.
     */
    private void showBookmark() {
        if (mBookmarkView.getVisibility() == VISIBLE)
            return;

        mMagazineToolbarInterface.closePriceView();

        hideOpenedViews();

        int currentPage = mMagazineToolbarInterface.getCurrentMagazinePage();
        CoverItem coverItem = mMagazineToolbarInterface.getCoverItem();
        String articleId = mMagazineToolbarInterface.getArticleId();
        String articleTitle = mMagazineToolbarInterface.getArticleTitle();

        Activity activity = mMagazineToolbarInterface.getActivity();

        mBookmarkView.setMagazineToolbarInterface(mMagazineToolbarInterface);

        mBookmarkView.setListener(new BookmarkListItem.BookmarkActionCallback() {
            @Override
            public void bookmarkAdded() {}

            @Override
            public void bookmarkDeleted() {}

            @Override
            public void bookmarkClicked(Bookmark bookmark, CoverItem coverItem) {
                // A bookmark with an article id opens the article viewer; one without opens the
                // magazine viewer at the bookmarked page.
                if (bookmark.getArticleId() != null) {
                    mMagazineToolbarInterface.openArticleViewer(coverItem, bookmark.getArticleId());
                }
                else {
                    mMagazineToolbarInterface.openMagazineViewer(coverItem, bookmark.getPage());
                }
            }
        });

        // The panel is shown first, and its data for this cover and position is loaded afterwards.
        mBookmarkView.show();

        mBookmarkView.loadDataForCoverItem(coverItem, currentPage, articleId, articleTitle, activity);
    }

    /**
     * Unlike the other panels, there is no visibility check here: open panels are closed and the
     * magazine viewer always opens at the current page.
     */
    private void showPdf() {
        hideOpenedViews();

        mMagazineToolbarInterface.openMagazineViewer(mMagazineToolbarInterface.getCoverItem(), mMagazineToolbarInterface.getCurrentMagazinePage());
    }

    private void showIndex() {
        if (mIndexView.getVisibility() == VISIBLE)
            return;

        mMagazineToolbarInterface.closePriceView();

        hideOpenedViews();

        mIndexView.showIndex(mMagazineToolbarInterface);
    }

    /**
     * Closes all three panels, whichever of them are open; the button highlight is not changed
     * here.
     */
    public void hideOpenedViews() {
        mIndexView.hideIndex(null);
        mBookmarkView.hide();
        mSearchView.hideSearch(null);
    }

    BroadcastReceiver mBroadcastReceiver;

    public void setCanHideToolbar(boolean canHide) {
        mCanHideToolbar = canHide;
    }

    /**
     * Animates the toolbar back in only when it is GONE; in every case it clears the button
     * selection.
     */
    public void showToolbar() {
        if (getVisibility() == GONE)
            Util.translateAnimation(this, 0f, 0, -1f, 0f, true, false, null);

        deselectIcons();
    }

    /**
     * Does nothing if hiding is disabled, if Util.inDebugMode is set, or if the toolbar is not
     * visible.
     */
    public void hideToolbar() {
        if (!mCanHideToolbar)
            return;

        if (Util.inDebugMode)
            return;

        if (getVisibility() != VISIBLE)
            return;

        // Open panels are closed and the selection cleared only once the hide animation ends, not
        // when it starts.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideOpenedViews();

                deselectIcons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Util.translateAnimation(this, 0f, 0, 0, -1f, false, true, animationListener);
    }

    /**
     * Needs a selected button and a context, and it is skipped while a click is being handled
     * (mCanDeselectButton is false).
     */
    public void deselectIcons() {
        if (mSelectedButton != null && mContext != null && mCanDeselectButton) {
            mSelectedButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButton));

            mSelectedButton = null;
        }
    }
}
