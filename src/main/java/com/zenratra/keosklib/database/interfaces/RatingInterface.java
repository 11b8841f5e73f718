/*
 * Declares storage for ratings: a double value per user and magazine ID, listed whole, with a
 * generic ContentValues update and a where-clause delete.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Rating;

import java.util.List;

public interface RatingInterface {

    long insert(double rating, int userID, String magID);
    List<Rating> select();
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    int delete(String table, String whereClause, String[] whereArgs);

}
