/*
 * Shows one magazine in the bookmark list: a header with its cover and title, and a container of
 * BookmarkListItem rows, one per stored bookmark. The rows may be preceded by an "add bookmark"
 * row for the current page or article. loadDataForCover stores the page and article state, looks
 * up the header views and calls initBookmarkItems. That method clears the container and inflates
 * the rows again on every call. Each row reports through an inner callback that re-reads the
 * database and rebuilds this view before passing the event on to the callback set with
 * setBookmarkActionCallback.
 */
package com.zenratra.keosklib.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.util.Paths;

import database.Bookmark;

import java.io.File;
import java.util.ArrayList;

/**
 * View with header and a list of a single magazine's bookmarks.
 */
public class BookmarkItem extends RelativeLayout {

    /** Current page. */
    private int mCurrentPage;
    /** Current magazine. */
    private CoverItem mCoverItem;
    /** Article ID / magazine subtype identifier. */
    private String mArticleId;
    /** Article title. */
    private String mArticleTitle;

    /** Downloads the magazine cover. */
    private ImageDownloader mImageDownloader;

    /** Cover of the magazine. */
    private ImageView mBookmarkCover;
    /** Title of the magazine. */
    private TextView mBookmarkTitle;
    /** Container for the bookmarks. */
    private LinearLayout mBookmarkItemsContaiener;

    /** Listener for communication with other views. */
    private BookmarkListItem.BookmarkActionCallback mCallback;

    /**
     * Each constructor calls init, so the image downloader exists before any data is loaded.
     */
    public BookmarkItem(Context context) {
        super(context);
        init();
    }

    public BookmarkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookmarkItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The inner row callback reads mCallback when an event fires, so it can be set before or after
     * the data is loaded.
     */
    public void setBookmarkActionCallback(BookmarkListItem.BookmarkActionCallback callback) {
        mCallback = callback;
    }

    public void loadDataForCover(CoverItem magazine, int currentPage, String articleId, String articleTitle) {

        mCurrentPage = currentPage;
        mCoverItem = magazine;
        mArticleId = articleId;
        mArticleTitle = articleTitle;

        // initBookmarkItems relies on these views and on mCoverItem, so it must not be called
        // before loadDataForCover has run once.
        mBookmarkCover = findViewById(R.id.bookmark_header_cover);
        mBookmarkTitle = findViewById(R.id.bookmark_header_title);
        mBookmarkItemsContaiener = findViewById(R.id.bookmark_items);

        ArrayList<Bookmark> bookmarks = getBookmarkedPages(magazine.getMagId());

        initBookmarkItems(bookmarks);
    }

    public void initBookmarkItems(ArrayList<Bookmark> bookmarks) {

        // Adds and deletes re-query this magazine's bookmarks and rebuild the rows, so the list
        // matches the database before the outer callback hears of the change.
        final BookmarkListItem.BookmarkActionCallback bookmarkActionCallback = new BookmarkListItem.BookmarkActionCallback() {
            @Override
            public void bookmarkAdded() {
                ArrayList<Bookmark> bookmarks = getBookmarkedPages(mCoverItem.getMagId());
                initBookmarkItems(bookmarks);

                if (mCallback != null) {
                    mCallback.bookmarkAdded();
                }
            }

            @Override
            public void bookmarkDeleted() {
                ArrayList<Bookmark> bookmarks = getBookmarkedPages(mCoverItem.getMagId());
                initBookmarkItems(bookmarks);

                if (mCallback != null) {
                    mCallback.bookmarkDeleted();
                }
            }

            @Override
            public void bookmarkClicked(Bookmark bookmark, CoverItem coverItem) {
                if (mCallback != null) {
                    mCallback.bookmarkClicked(bookmark, coverItem);
                }
            }
        };

        // The container is cleared first because this method runs again after every add or delete;
        // without this, the rows would pile up.
        mBookmarkItemsContaiener.removeAllViews();
        // The cover is requested again on every rebuild, keyed by the cover URL and the magazine's
        // update timestamp.
        mImageDownloader.downloadImage(mCoverItem.getMediumCoverUrl(), mBookmarkCover, null, null, null, 0, mCoverItem.getUpdateTimestamp());
        mBookmarkTitle.setText(mCoverItem.getTitle());

        if (bookmarks.size() > 0) {
            // Page -1 means overview mode, where no "add bookmark" row is offered.
            boolean showAddBookmarkItem = (mCurrentPage != -1);

            if (showAddBookmarkItem) {
                for (Bookmark bookmark : bookmarks) {
                    // Without an article ID, a bookmark on the same page counts as a match; with
                    // one, only an equal article ID counts and the page is ignored. For example,
                    // page 5 with bookmarks on pages 3 and 5 and no article hides the add row.
                    // Article "a" against a page-5 bookmark for article "b" keeps the add row.
                    if ((bookmark.getPage() == mCurrentPage && mArticleId == null) || (mArticleId != null && mArticleId.equals(bookmark.getArticleId()))) {
                        showAddBookmarkItem = false;
                        break;
                    }
                }
            }

            if (showAddBookmarkItem) {

                // The row is inflated against this view but not attached to it; it is added to the
                // container on the next line.
                BookmarkListItem bookmarkItem = (BookmarkListItem) LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_item, this, false);

                mBookmarkItemsContaiener.addView(bookmarkItem);
                bookmarkItem.setBookmarkActionCallback(bookmarkActionCallback);
                bookmarkItem.setCoverItem(mCoverItem);
                bookmarkItem.showAddBookmark(mCurrentPage, mArticleId, mArticleTitle);
            }


            for (int i = 0; i < bookmarks.size(); i++) {
                Bookmark bookmark = bookmarks.get(i);

                BookmarkListItem bookmarkItem = (BookmarkListItem) LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_item, this, false);

                mBookmarkItemsContaiener.addView(bookmarkItem);
                bookmarkItem.setBookmarkActionCallback(bookmarkActionCallback);
                bookmarkItem.setCoverItem(mCoverItem);
                bookmarkItem.setDataInView(bookmark);
                // Every row except the first one in the container gets a separator. With an add
                // row and two bookmarks, both bookmark rows get one; without an add row, only the
                // second does.
                if (i > 0 || showAddBookmarkItem) {
                    bookmarkItem.showSeparator();
                }
            }
        } else {
            // With no bookmarks, only the add row can appear, and only outside overview mode.
            // Index 0 equals appending here, since the container was just cleared.
            if (mCurrentPage != -1) {
                BookmarkListItem bookmarkItem = (BookmarkListItem) LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_item, this, false);
                mBookmarkItemsContaiener.addView(bookmarkItem, 0);
                bookmarkItem.setBookmarkActionCallback(bookmarkActionCallback);
                bookmarkItem.setCoverItem(mCoverItem);
                bookmarkItem.showAddBookmark(mCurrentPage, mArticleId, mArticleTitle);
            }
        }
    }

    private void init() {
        File cachePath = null;
        try {
            cachePath = Paths.createFolder(Paths.getPath(getContext(), Paths.PathType.COVERS, null));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        // cachePath stays null if creating the covers folder threw, and the downloader is built
        // with it anyway.
        mImageDownloader = new ImageDownloader(true, cachePath, 50, 30, -1, null);
    }

    /**
     * Gets bookmarked pages from the database.
     *
     * @param magID ID of the magazine.
     *
     * @return An ArrayList with all bookmarked pages in the magazine
     */
    private ArrayList<Bookmark> getBookmarkedPages(String magID) {
        // The response status is ignored; callers index into the result, so it is taken as a
        // non-null list (copied: the database answers an empty query with an immutable list).
        return new ArrayList<>(DatabaseFacade.getBookmarks(new DatabaseFacade.DatabaseResponse(), getContext(), magID));
    }
}
