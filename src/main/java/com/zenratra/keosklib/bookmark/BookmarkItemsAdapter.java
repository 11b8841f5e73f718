/*
 * Supplies one BookmarkItem view per magazine in mFilteredMagazines to the RecyclerView in
 * BookmarkCustomView. In overview mode (page -1), filterMagazines keeps only magazines whose ID
 * appears in a bookmark row. Otherwise every magazine passed in is shown. Each bound item gets the
 * same internal callback: a delete re-runs the filter, so a magazine can drop out once its last
 * bookmark is gone, and every event is passed on to the listener from setListener. setData
 * replaces all inputs and refreshes the list.
 */
package com.zenratra.keosklib.bookmark;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;

import database.Bookmark;

import java.util.ArrayList;

/**
 * Adapter for the list of bookmarked pages. Delivers items (magazines with bookmarks)
 * for the BookmarkCustomView's RecyclerView.
 */
public class BookmarkItemsAdapter extends RecyclerView.Adapter<BookmarkItemsAdapter.BookmarkViewHolder> {

    /** Magazines in this app. */
    private ArrayList<CoverItem> mBookmarkedMagazines;
    /** Current page. */
    private int mCurrentPage;
    /** ID for the currently selected subtype / article. */
    private String mArticleId;
    /** Name of the currently selected subtype / article. */
    private String mArticleTitle;
    /** Magazines with bookmarks. */
    private ArrayList<CoverItem> mFilteredMagazines;
    /** Listener for communication with other views. */
    private BookmarkListItem.BookmarkActionCallback mListener;

    /** Callback to update the bookmarks widget. */
    private BookmarkListItem.BookmarkActionCallback mBookmarkActionCallback;
    /** Reference to the activity, required for DatabaseFacade functions. */
    private Activity mActivity;

    /**
     * The internal callback is built before the first filterMagazines call, so it is ready by the
     * time any item is bound.
     */
    BookmarkItemsAdapter(ArrayList<CoverItem> bookmarks, int currentPage, String articleId, String articleTitle, Activity activity) {
        this.mBookmarkedMagazines = bookmarks;
        this.mCurrentPage = currentPage;
        this.mArticleId = articleId;
        this.mArticleTitle = articleTitle;
        this.mActivity = activity;
        mFilteredMagazines = new ArrayList<>();

        mBookmarkActionCallback = new BookmarkListItem.BookmarkActionCallback() {
            @Override
            public void bookmarkAdded() {
                // An add needs no refilter, because the add row only appears when the page is not
                // -1, and then the list is not filtered.
                if (mListener != null) {
                    mListener.bookmarkAdded();
                }
            }

            @Override
            public void bookmarkDeleted() {

                // In overview mode filterMagazines rebuilds the list and calls
                // notifyDataSetChanged itself; otherwise it only points at the source list again.
                filterMagazines();

                if (mListener != null) {
                    mListener.bookmarkDeleted();
                }
            }

            @Override
            public void bookmarkClicked(Bookmark bookmark, CoverItem coverItem) {
                if (mListener != null) {
                    mListener.bookmarkClicked(bookmark, coverItem);
                }
            }
        };
        filterMagazines();
    }

    public void setData(ArrayList<CoverItem> bookmarks, int currentPage, String articleId, String articleTitle) {
        this.mBookmarkedMagazines = bookmarks;
        this.mCurrentPage = currentPage;
        this.mArticleTitle = articleTitle;
        this.mArticleId = articleId;

        filterMagazines();

        notifyDataSetChanged();
    }

    public void setListener(BookmarkListItem.BookmarkActionCallback listener) {
        this.mListener = listener;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated from the activity; the cast expects the root element of the bookmark_item
        // layout to be a BookmarkItem.
        BookmarkItem bookmarkItem = (BookmarkItem) LayoutInflater.from(mActivity).inflate(R.layout.bookmark_item, parent, false);

        // The page and article values given to the holder here are replaced on every bind by
        // setViewData.
        return new BookmarkViewHolder(bookmarkItem, mCurrentPage, mArticleId, mArticleTitle);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        // Positions index the filtered list, which matches getItemCount.
        CoverItem magazine = mFilteredMagazines.get(position);

        holder.setViewData(magazine, mCurrentPage, mArticleId, mArticleTitle, mBookmarkActionCallback);
    }

    @Override
    public int getItemCount() {
        return mFilteredMagazines.size();
    }


    /**
     * Page -1 filters to magazines with at least one bookmark row, using the first match.
     * Otherwise the filtered list aliases the source list; overview mode builds a new list,
     * so the caller's list is left intact.
     */
    private void filterMagazines() {
        if (mCurrentPage == -1) {
            mFilteredMagazines = new ArrayList<>();
            // The response status is not checked; the result is cast and used as an ArrayList
            // right away.
            ArrayList<Bookmark> bookmarks = (ArrayList<Bookmark>) DatabaseFacade.getDistinctBookmarks(new DatabaseFacade.DatabaseResponse(), mActivity);

            // Keeps the source order and adds each magazine at most once. For example, magazines
            // A, B, C with bookmark rows for C and A give [A, C].
            for (int i = 0; i < mBookmarkedMagazines.size(); i++) {
                String magMagID = mBookmarkedMagazines.get(i).getMagId();
                for (int b = 0; b < bookmarks.size(); b++) {
                    if (magMagID.equals(bookmarks.get(b).getMagID())) {
                        mFilteredMagazines.add(mBookmarkedMagazines.get(i));
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        } else {
            mFilteredMagazines = mBookmarkedMagazines;
        }
    }

    /**
     * Holds the BookmarkItem and the last values bound to it; setViewData overwrites the values
     * passed to the constructor before any use.
     */
    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        BookmarkItem mBookmarkItem;
        int mPage;
        String mArticleId;
        String mArticleTitle;

        public BookmarkViewHolder(BookmarkItem itemView, int currentPage, String articleId, String articleTitle) {
            super(itemView);
            mBookmarkItem = itemView;
            mPage = currentPage;
            mArticleId = articleId;
            mArticleTitle = articleTitle;
        }

        /**
         * Hands the callback to the item before loading, so the rows built by loadDataForCover
         * already report through it.
         */
        public void setViewData(CoverItem magazine, int currentPage, String articleId, String articleTitle, BookmarkListItem.BookmarkActionCallback callback) {
            mPage = currentPage;
            mArticleId = articleId;
            mArticleTitle = articleTitle;

            mBookmarkItem.setBookmarkActionCallback(callback);
            mBookmarkItem.loadDataForCover(magazine, mPage, mArticleId, mArticleTitle);
        }
    }
}
