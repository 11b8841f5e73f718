/*
 * Declares storage for favorite magazines per user: insert, list, fetch or delete one by magazine
 * ID, plus a generic where-clause delete and a ContentValues update.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Favorite;

import java.util.List;

public interface FavoritesInterface {

    long insert(int userID, String magID);
    List<Favorite> select();
    int delete(String table, String whereClause, String[] whereArgs);
    int deleteFavoriteMagazine(long userID, String magID);
    Favorite selectFavoriteMagazine(String magID);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
