package com.zenratra.keosklib.bookmark;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseFacade;

import database.Bookmark;

import java.util.Date;

/**
 * One row of a magazine's bookmarks (layout bookmark_list_item): a bookmark that opens or is
 * deleted on tap, or the "add bookmark" row for the page or article being read.
 */
public class BookmarkListItem extends LinearLayout {

    /** Tells the views around the list what happened to a bookmark. */
    public interface BookmarkActionCallback {
        void bookmarkAdded();

        void bookmarkDeleted();

        void bookmarkClicked(Bookmark bookmark, CoverItem coverItem);
    }

    private BookmarkActionCallback mCallback;
    private CoverItem mCoverItem;

    public BookmarkListItem(Context context) {
        super(context);
    }

    public BookmarkListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookmarkActionCallback(BookmarkActionCallback callback) {
        mCallback = callback;
    }

    public void setCoverItem(CoverItem coverItem) {
        mCoverItem = coverItem;
    }

    /**
     * Makes this the "add bookmark" row: a tap stores a bookmark of the article (if one is open) or
     * else of the page.
     */
    public void showAddBookmark(final int page, final String articleId, final String articleTitle) {
        // The article title is used only when both the id and the title are given; otherwise the
        // row names the page.
        final String name = articleId != null && articleTitle != null ? articleTitle
                : getContext().getString(R.string.bookmark_page, page);
        ((TextView) findViewById(R.id.bookmark_list_item_title)).setText(R.string.bookmark_add);
        ((TextView) findViewById(R.id.bookmark_list_item_subtitle)).setText(name);
        // setDataInView shows the delete button; the add row hides it.
        findViewById(R.id.bookmark_list_item_delete).setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id leaves the id to the database. The type is "article" when an article
                // id is given, else "page". mCoverItem has to be set before the row is tapped.
                Bookmark bookmark = new Bookmark(null, System.currentTimeMillis(), name, page,
                        mCoverItem.getMagId(), articleId != null ? "article" : "page", articleId);
                // The callback is optional; without one the bookmark is still stored.
                DatabaseFacade.insertBookmark(new DatabaseFacade.DatabaseResponse(), getContext(), bookmark);
                if (mCallback != null) {
                    mCallback.bookmarkAdded();
                }
            }
        });
    }

    /**
     * Shows a stored bookmark: its name, page and date; a tap opens it, the delete button removes it.
     */
    public void setDataInView(final Bookmark bookmark) {
        ((TextView) findViewById(R.id.bookmark_list_item_title)).setText(bookmark.getName());
        String page = getContext().getString(R.string.bookmark_page, bookmark.getPage());
        // A bookmark without a creation time shows the page only. The date uses the device's date
        // format.
        String date = bookmark.getCreation() != null
                ? DateFormat.getDateFormat(getContext()).format(new Date(bookmark.getCreation())) : "";
        ((TextView) findViewById(R.id.bookmark_list_item_subtitle)).setText(page + "  " + date);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.bookmarkClicked(bookmark, mCoverItem);
                }
            }
        });
        View delete = findViewById(R.id.bookmark_list_item_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the stored id, so the bookmark passed in must come from the database.
                DatabaseFacade.deleteBookmark(new DatabaseFacade.DatabaseResponse(), getContext(), bookmark.getId());
                if (mCallback != null) {
                    mCallback.bookmarkDeleted();
                }
            }
        });
    }

    /**
     * The separator is only ever made visible; nothing in this class hides it again.
     */
    public void showSeparator() {
        findViewById(R.id.bookmark_list_item_separator).setVisibility(View.VISIBLE);
    }
}
