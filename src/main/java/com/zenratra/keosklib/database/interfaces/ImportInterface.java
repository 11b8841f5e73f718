/*
 * Declares storage for import records holding a name, magazine ID, length and checksum, with a
 * full list and generic where-clause delete and update.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Import;

import java.util.List;

public interface ImportInterface {

    long insert(String name, String magID, double length, String checksum);
    List<Import> select();
    int delete(String table, String whereClause, String[] whereArgs);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
