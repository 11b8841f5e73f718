/*
 * Declares storage for download records per user and magazine ID with a size. Records can be
 * listed all at once or for one user, and update is a generic ContentValues update.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Download;

import java.util.List;

public interface DownloadInterface {

    long insert(long userID, String magID, long magSize);
    List<Download> select(long userID, String magID);
    int delete(long userID, String magID);
    List<Download> selectAllForThisUserId(long userID);
    List<Download> selectAll();
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
