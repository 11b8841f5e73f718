package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Temp;

import java.util.List;

public interface TempInterface {

    List<Temp> select(String key);
    /**
     * Returns the new row id; update and delete instead take raw ContentValues and SQL-style
     * selection strings.
     */
    long insert(String key, int bool, long laufendeNummer);
    int update(String key, ContentValues values, String whereClause, String[] whereArgs);
    int delete(String selection);

}
