package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;

import database.Download;
import database.DownloadDao;

import java.util.List;

/**
 * Implements DownloadInterface on top of greenDAO and keeps at most one row per user and magazine
 * pair.
 */
public class DownloadGreenDAO implements DownloadInterface {

    private final DownloadDao mDownloadDao;
    /**
     * This field holds only the most recently inserted download.
     */
    private Download mDownload;

    public DownloadGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mDownloadDao = databaseHelperInterface.getConnectionGreenDao(context).getDownloadDao();
    }


    /**
     * Function: insert Download into database
     *
     * @param userID: the userID
     * @param magID:  the magID
     * @param magSize: size of the downloaded magazine in bytes
     */
    @Override
    public long insert(long userID, String magID, long magSize) {

        long returnValue = 0;

        // first we select, whether there is and entry in the db. If yes, we delete that before
        // inserting

        List<Download> downloads = select(userID, magID);

        // Deleting before inserting replaces an earlier entry for the same user and magazine
        // instead of adding a second one; this check-then-write sequence is not atomic.
        if (downloads.size() > 0) {
            delete(userID, magID);
        }

        mDownload = new Download(userID, magID, magSize);
        // Returns the row key from greenDAO's insert; the initial 0 is always overwritten.
        returnValue = mDownloadDao.insert(mDownload);
        return returnValue;
    }

    /**
     * Function: select a single Download from database
     *
     * @param userID: the userID
     * @param magID:  the magID
     * @return Download Objects as List
     */
    @Override
    public List<Download> select(long userID, String magID) {
        // Both conditions must match, so passing userID 0 only matches rows stored with user ID 0.
        return mDownloadDao.queryBuilder().where(DownloadDao.Properties.UserID.eq(userID),
                DownloadDao.Properties.MagID.eq(magID)).list();
    }

    /**
     * Function: delete from the database
     *
     * @param userID: the userID
     * @param magID:  the magID
     * @return always 0
     */
    @Override
    public int delete(long userID, String magID) {
        mDownloadDao.queryBuilder().where(DownloadDao.Properties.UserID.eq(userID),
                DownloadDao.Properties.MagID.eq(magID)).
                buildDelete().executeDeleteWithoutDetachingEntities();
        // Always returns 0, whether or not anything was deleted.
        return 0;
    }

    /**
     * Function: selects all downloads of one user
     *
     * @param userID the userID of the downloads to be selected
     * @return a list of downloads related to the passed userID
     */
    @Override
    public List<Download> selectAllForThisUserId(long userID) {
        return mDownloadDao.queryBuilder().where(DownloadDao.Properties.UserID.eq(userID)).list();
    }

    /**
     * Function: Selects all downloads in the DB - no matter which user belongs to it
     *
     * @return a list of downloads
     */
    @Override
    public List<Download> selectAll() {
        // Returns every row for all users, with no ordering.
        return mDownloadDao.queryBuilder().list();
    }

    //not used for greenDao
    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and ignores its arguments.
        return 0;
    }
}
