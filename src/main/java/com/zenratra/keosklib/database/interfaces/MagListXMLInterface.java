/*
 * Declares storage for magazine list XML bytes by URL, kept with a timestamp and a last-modified
 * Date, plus a generic ContentValues update.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.MagListXML;

import java.util.Date;
import java.util.List;

public interface MagListXMLInterface {

    long insert(String url, byte[] xml, long timestamp, Date lastModified);
    List<MagListXML> select(String url);
    int delete(String url);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
