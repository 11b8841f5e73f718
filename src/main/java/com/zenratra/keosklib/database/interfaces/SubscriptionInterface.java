/*
 * Declares storage for subscriptions with price ID, quantity, subscription ID, type, user and a
 * canceled flag; delete removes by user ID.
 */
package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Subscription;

import java.util.List;

public interface SubscriptionInterface {

    long insert(int priceID, int quantity, int subscriptionID, String type, int userId, boolean canceled);
    List<Subscription> select();
    int delete(long userId);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
