package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Temp;

import java.util.List;

public interface TempInterface {

    List<Temp> select(String magId);
    /**
     * Returns the new row id; update instead takes raw ContentValues and SQL-style selection
     * strings, and delete takes the magazine id.
     */
    long insert(String magId, int ownerId, long size);
    int update(String key, ContentValues values, String whereClause, String[] whereArgs);
    int delete(String magId);

}
