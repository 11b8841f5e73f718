/*
 * Declares storage for tracking events, each with user and magazine IDs as strings, an event name,
 * a Date and a properties string; select takes no filter and returns a list.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.OfflineTracking;

import java.util.Date;
import java.util.List;

public interface OfflineTrackingInterface {

    long insert(String userId, String magId, String event, Date date, String properties);
    List<OfflineTracking> select();
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    void deleteAll();
    int delete(String table, String whereClause, String[] whereArgs);

}
