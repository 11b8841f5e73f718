package com.zenratra.keosklib.database.dao;

import android.content.Context;
import android.database.Cursor;

import com.zenratra.keosklib.database.interfaces.BookmarkInterface;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;

import database.Bookmark;
import database.BookmarkDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: BookmarkDAO - implementation of BookmarkInterface
 */
public class BookmarkGreenDAO implements BookmarkInterface {

    /**
     * This is the greenDAO handle for the Bookmark table, set once in the constructor.
     */
    private final BookmarkDao mBookmarkDAO;
    /**
     * This field only holds the most recently inserted bookmark and is overwritten on every
     * insert.
     */
    private Bookmark mBookmark;

    public BookmarkGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mBookmarkDAO = databaseHelperInterface.getConnectionGreenDao(context).getBookmarkDao();
    }

    /**
     * Function: insert one Bookmark
     *
     * @param magID:        MagazineID of the magazine to add a Bookmark for
     * @param name:         with the specified name
     * @param creation:     creation time of the Bookmark
     * @param page:         the Page of the Bookmark that should be inserted
     * @param type:         the type of the Bookmark
     * @param articleId:    the id of the article the Bookmark points to
     */
    @Override
    public long insert(String magID, String name, Long creation, int page, String type, String articleId) {
        // The ID is null so greenDAO assigns the key; duplicate bookmarks for the same magazine
        // and page are not checked for.
        mBookmark = new Bookmark(null, creation, name, page, magID, type, articleId);
        return mBookmarkDAO.insert(mBookmark);
    }

    /**
     * Function: select list of Bookmark-Objects
     *
     * @param magId:  value of magId
     * @param pageID: value of page
     * @return List of Bookmark-Objects
     */
    @Override
    public List<Bookmark> select(String magId, int pageID) {
        return mBookmarkDAO.queryBuilder()
                .where(BookmarkDao.Properties.MagID.eq(magId), BookmarkDao.Properties.Page.eq(pageID))
                .list();
    }

    /**
     * Function: selectAll selects all Entries of a magazine that have bookmarks. Do not use this if you
     * only want to select one distinct magazine.
     *
     * @param magID: the magazine ID
     * @return ArrayList with Bookmark Objects
     */
    @Override
    public List<Bookmark> selectAll(String magID) {
        // Results are ordered newest first by the CREATION column.
        return mBookmarkDAO.queryBuilder().where(BookmarkDao.Properties.MagID.eq(magID))
                .orderDesc(BookmarkDao.Properties.CREATION)
                .list();
    }

    /**
     * Function: Used for Viewer
     * selectAll selects the last added bookmark per Magazine.
     * Do not use this if you want a Bookmark List of a Magazine
     *
     * @return ArrayList with Bookmark Objects
     */
    @Override
    public List<Bookmark> selectAllDistinct() {
        List<Bookmark> returnValue = new ArrayList<Bookmark>();
        // GROUP BY with MAX on the ID returns one row per MagID, and SQLite takes the other
        // columns from the row with the highest ID, i.e. the last added bookmark.
        Cursor cursor = mBookmarkDAO.getDatabase().rawQuery("SELECT *, MAX(" + BookmarkDao.Properties.Id.columnName +
                ") FROM " + mBookmarkDAO.getTablename() +
                " GROUP BY " + BookmarkDao.Properties.MagID.columnName, null);
        try {
            while (cursor.moveToNext()) returnValue.add(mBookmarkDAO.readEntity(cursor, 0));
        } finally {
            cursor.close();
        }

        return returnValue;
    }


    /**
     * Function: check if any entry exists in the bookmark table
     *
     * @return List with the latest Bookmark, empty if there is none
     */
    @Override
    public List<Bookmark> hasBookmarks() {
        // Returns at most one item, the newest bookmark; an empty list means the table has no
        // rows.
        return mBookmarkDAO.queryBuilder().orderDesc(BookmarkDao.Properties.CREATION).limit(1).list();
    }

    @Override
    public int update(String magID, int pageID, String name) {
        // This throws if no bookmark matches the magazine and page; when several match, only the
        // first is renamed.
        Bookmark mBookmarkUpdate = mBookmarkDAO.load(select(magID, pageID).get(0).getId());
        mBookmarkUpdate.setName(name);

        mBookmarkDAO.update(mBookmarkUpdate);
        // Always returns 0, whatever the outcome.
        return 0;
    }

    @Override
    public int delete(Long bookmarkId) {
        mBookmarkDAO.queryBuilder().where(BookmarkDao.Properties.Id.eq(bookmarkId)).buildDelete().executeDeleteWithoutDetachingEntities();
        // Always returns 0, even when no row had that ID.
        return 0;
    }

}
