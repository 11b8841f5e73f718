/*
 * Keeps purchase records per user and magazine (price, method, registration flag, receipt number,
 * token and expiry) through a greenDAO DAO fetched from the helper's connection. Lookups go by
 * user, by user plus magazine, or by an unset registered flag. delete reuses selectAll and removes
 * matching rows one at a time, and update writes back an entity the caller got from one of the
 * selects.
 */
package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.PurchaseInterface;

import database.Purchase;
import database.PurchaseDao;

import java.util.List;

public class PurchaseGreenDAO implements PurchaseInterface {
    private final PurchaseDao mPurchaseDao;
    private Purchase mPurchase;

    public PurchaseGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mPurchaseDao = dbConnection.getPurchaseDao();
    }


    @Override
    public long insert(String magID, double price, int method, boolean isRegistered, String receiptNumber, String token, long userId, String expiresAt) {
        mPurchase = new Purchase(null, magID, price, method, isRegistered, receiptNumber,token, userId, expiresAt);
        return mPurchaseDao.insert(mPurchase);
    }

    @Override
    public Purchase select(long userId, String magId) {
       // Both conditions are joined with AND; when several rows match, the first in query order is
       // returned, and null means no purchase exists.
       List<Purchase> temp = mPurchaseDao.queryBuilder()
                .where(PurchaseDao.Properties.UserID.eq(userId), PurchaseDao.Properties.MagID.eq(magId))
                .list();
       if (temp != null && !temp.isEmpty())
           return temp.get(0);

       return null;
    }

    @Override
    public List<Purchase> selectAll(long userId) {
        return mPurchaseDao.queryBuilder()
                .where(PurchaseDao.Properties.UserID.eq(userId))
                .list();
    }

    @Override
    public void update(Purchase p) {
        mPurchaseDao.update(p);
    }

    @Override
    public void delete(long userId, boolean isRegistered) {
        List<Purchase> purchases = selectAll(userId);
        for (Purchase tmp  : purchases) {
            // Example: with isRegistered false, only this user's unregistered rows are deleted and
            // the registered ones stay.
            if (tmp.getRegistered() == isRegistered) {
                mPurchaseDao.delete(tmp);
            }
        }
    }

    @Override
    public List<Purchase> selectUnregisteredPurchases() {
        return mPurchaseDao.queryBuilder().where(PurchaseDao.Properties.Registered.eq(false)).list();
    }

}
