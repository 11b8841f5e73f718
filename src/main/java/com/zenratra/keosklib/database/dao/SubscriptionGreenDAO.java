/*
 * Records subscriptions per user (order id, payment state, subscription id, signature and premium
 * flag) through a greenDAO DAO from the helper's connection. insert first calls selectByPriceId,
 * so it adds a row only when that subscription id is not yet stored for the user. delete removes
 * all of a user's rows with one bulk delete query.
 */
package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.SubscriptionInterface;

import database.Subscription;
import database.SubscriptionDao;

import java.util.List;

public class SubscriptionGreenDAO implements SubscriptionInterface {
    private final SubscriptionDao mSubscriptionDao;
    private Subscription mSubscription;

    public SubscriptionGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mSubscriptionDao = dbConnection.getSubscriptionDao();
    }

    @Override
    public long insert(int orderId, int paymentState, int subscriptionId, String signature, int userId, boolean isPremium) {
        // Example: a second insert with subscriptionId 5 for userId 7 finds the earlier row and
        // returns 0 instead of a row id.
        if (selectByPriceId(subscriptionId, userId).size() == 0) {
            mSubscription = new Subscription(orderId, paymentState, subscriptionId, signature, userId, isPremium);
            return mSubscriptionDao.insert(mSubscription);
        }
        else return 0;
    }

    @Override
    public List<Subscription> select() {
        return  mSubscriptionDao.queryBuilder().list();
    }

    /**
     * priceId is compared with the SubscriptionID column and joined with the userId condition by
     * AND.
     */
    public List<Subscription> selectByPriceId(int priceId, int userId) {
        return  mSubscriptionDao.queryBuilder()
                .where(
                        SubscriptionDao.Properties.SubscriptionID.eq(priceId),
                        SubscriptionDao.Properties.UserID.eq(userId)
                )
                .list();
    }

    @Override
    public int delete(long userId) {
        // Runs as a single SQL DELETE without loading the rows; instances already handed out stay
        // attached, and 0 is returned instead of a count.
        mSubscriptionDao.queryBuilder()
                .where(SubscriptionDao.Properties.UserID.eq(userId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        return 0;
    }

    @Override
    public int update(String s, ContentValues contentValues, String s1, String[] strings) {
        return 0;
    }

}
