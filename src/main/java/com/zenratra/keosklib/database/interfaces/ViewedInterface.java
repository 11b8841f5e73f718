/*
 * Declares storage for viewed entries per user and magazine ID, listed whole, with a generic
 * ContentValues update and a where-clause delete.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Viewed;

import java.util.List;

public interface ViewedInterface {

    long insert(int userID, String magID);
    List<Viewed> select();
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    int delete(String table, String whereClause, String[] whereArgs);

}
