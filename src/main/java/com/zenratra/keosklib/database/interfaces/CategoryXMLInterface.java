/*
 * Declares storage for category XML bytes by URL. Update takes an Android table name,
 * ContentValues and a where clause with its arguments.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.CategoryXML;

import java.util.List;

public interface CategoryXMLInterface {

    long insert(String url, byte[] xml);
    List<CategoryXML> select(String urlString);
    int delete(String urlString);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
