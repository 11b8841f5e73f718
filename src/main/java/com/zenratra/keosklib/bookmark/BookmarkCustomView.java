/*
 * Shows a sliding toolbar panel that lists magazines with bookmarks in a RecyclerView backed by
 * BookmarkItemsAdapter. After inflation, init wires both close buttons to one handler, which may
 * record a tracking event and then calls hide. Data comes in through loadData (overview of every
 * magazine with bookmarks, page -1) or loadDataForCoverItem (one magazine at a given page). Both
 * funnel into loadDataForCoverItems, which builds the adapter on the first call and only replaces
 * its data afterwards. setListener must run before that first load, because the listener is handed
 * to the adapter only when the adapter is built.
 */
package com.zenratra.keosklib.bookmark;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.toolbar.MagazineToolbar;

import database.Bookmark;

import java.util.ArrayList;

/**
 * Toolbar view that displays the bookmarked pages of a magazine.
 */
public class BookmarkCustomView extends RelativeLayout {

    /** Reference to the MagazineToolbar. */
    private MagazineToolbar.MagazineToolbarInterface mMagazineToolbarInterface;
    /** Adapter for the bookmarks. */
    private BookmarkItemsAdapter mBookmarkItemsAdapter;
    /** List of bookmarks. */
    private RecyclerView mBookmarks;
    /** Listener for communication with other views. */
    private BookmarkListItem.BookmarkActionCallback mListener;

    public BookmarkCustomView(Context context) {
        super(context);
    }

    public BookmarkCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMagazineToolbarInterface(MagazineToolbar.MagazineToolbarInterface magazineToolbarInterface) {
        this.mMagazineToolbarInterface = magazineToolbarInterface;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /** @return True if the app has at least one bookmarked page. */
    public boolean hasBookmarks() {
        // The result is true as soon as the returned list holds one element, so an empty list
        // means no bookmarks.
        return (DatabaseFacade.hasBookmarks(null, getContext()).size() > 0);
    }

    /**
     * Read only in initBookmarks, so a listener set after the first load never reaches the adapter
     * that already exists.
     */
    public void setListener(BookmarkListItem.BookmarkActionCallback listener) {
        this.mListener = listener;
    }

    private void loadDataForCoverItems(ArrayList<CoverItem> magazines, int currentPage, String articleId, String articleTitle, Activity activity) {
        // mBookmarks works as the "already set up" flag: it and mBookmarkItemsAdapter are assigned
        // together in initBookmarks, so a non-null list means the adapter exists and only needs
        // new data.
        if (mBookmarks != null) {
            mBookmarkItemsAdapter.setData(magazines, currentPage, articleId, articleTitle);
        } else {
            initBookmarks(magazines, currentPage, articleId, articleTitle, activity);
        }
    }

    /** Loads data for a single magazine into the BookmarkCustomView. */
    public void loadDataForCoverItem(CoverItem magazine, int currentPage, String articleId, String articleTitle, Activity activity) {
        // Wrapping the single magazine in a list lets the single-magazine and overview paths share
        // one adapter.
        ArrayList<CoverItem> magazines = new ArrayList<>();
        magazines.add(magazine);
        loadDataForCoverItems(magazines, currentPage, articleId, articleTitle, activity);
    }

    public void loadData(Activity activity) {
        // Get all bookmarks and then fetch the corresponding magazine objects
        ArrayList<Bookmark> bookmarks = (ArrayList<Bookmark>) DatabaseFacade.getDistinctBookmarks(new DatabaseFacade.DatabaseResponse(), activity);
        // Get magazine IDs for the bookmarks
        String[] ids = new String[bookmarks.size()];
        // Builds one ID per bookmark row, in row order, as the lookup keys for the cover items.
        for (int i = 0; i < bookmarks.size(); i++) {
            ids[i] = bookmarks.get(i).getMagID();
        }
        // Get CoverItems for the IDs
        DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
        ArrayList<CoverItem> magazines = DatabaseFacade.getMagazineCoverItemsByIds(response, activity, ids);
        // Only the second query's status is checked; on failure nothing is loaded and the view
        // keeps what it showed before.
        if (response.status == DatabaseFacade.Status.SUCCESS) {
            // Page -1 with no article puts the adapter in overview mode: it filters to magazines
            // that have bookmarks, and BookmarkItem then shows no "add bookmark" row.
            loadDataForCoverItems(magazines, -1, null, null, activity);
        }
    }

    /**
     * Sets the visibility of either the overview header (default) or the magazine header.
     *
     * @param visible Use true to show the magazine header and hide the overview header,
     *                or false to show the overview header and hide the magazine header.
     */
    public void setMagazineHeaderVisibility(boolean visible) {
        // The two headers are always toggled as a pair, so exactly one of them is visible after
        // each call.
        if (visible) {
            final View headerMagazine = this.findViewById(R.id.bookmark_toolbar_magazine);
            final View headerOverview = this.findViewById(R.id.bookmark_toolbar_overview);
            headerMagazine.setVisibility(View.VISIBLE);
            headerOverview.setVisibility(View.GONE);
        } else {
            final View headerMagazine = this.findViewById(R.id.bookmark_toolbar_magazine);
            final View headerOverview = this.findViewById(R.id.bookmark_toolbar_overview);
            headerMagazine.setVisibility(View.GONE);
            headerOverview.setVisibility(View.VISIBLE);
        }
    }

    /** Slides the BookmarkCustomView on the screen. */
    public void show() {
        // Runs only when the view is GONE, so calling show while it is visible or INVISIBLE does
        // nothing. The first two arguments are the reverse of those used in hide.
        if (getVisibility() == View.GONE) {
            Util.translateAnimation(this, 1, 0, 0, 0, true, false, null);
        }
    }

    /** Slides the BookmarkCustomView off the screen. */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            Util.translateAnimation(this, 0, 1, 0, 0, false, true, null);
        }

        // The toolbar is told the view closed even when it was already hidden and no animation
        // ran.
        if (mMagazineToolbarInterface != null) {
            mMagazineToolbarInterface.toolbarViewClosed();
        }
    }

    private void initBookmarks(ArrayList<CoverItem> magazines, int currentPage, String articleId, String articleTitle, Activity activity) {
        mBookmarks = findViewById(R.id.bookmarked_magazines);
        // Nested scrolling is turned off, so the list does not pass its scroll deltas to a
        // scrolling parent.
        mBookmarks.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mBookmarks.setLayoutManager(layoutManager);
        mBookmarkItemsAdapter = new BookmarkItemsAdapter(magazines, currentPage, articleId, articleTitle, activity);
        // The listener is captured here once; later setListener calls do not update this adapter.
        mBookmarkItemsAdapter.setListener(mListener);
        mBookmarks.setAdapter(mBookmarkItemsAdapter);
    }

    /**
     * Called from onFinishInflate rather than the constructors, because the close buttons can only
     * be found once the children are inflated.
     */
    private void init() {
        View.OnClickListener onCloseButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event needs both the toolbar interface and its cover item; without
                // them the view just closes.
                if (mMagazineToolbarInterface != null && mMagazineToolbarInterface.getCoverItem() != null) {
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.BOOKMARKS_CLOSE_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, null);
                }
                hide();
            }
        };

        // Both headers' close buttons share one handler, so either one tracks and hides in the
        // same way.
        TextView closeButton = findViewById(R.id.bookmark_toolbar_close_button);
        closeButton.setOnClickListener(onCloseButtonClickListener);
        TextView closeButtonOverview = findViewById(R.id.bookmark_toolbar_overview_close);
        closeButtonOverview.setOnClickListener(onCloseButtonClickListener);

    }
}
