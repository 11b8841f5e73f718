/*
 * Declares storage for purchases per user and magazine ID, with price, transaction ID, receipt and
 * a registered flag; delete and selectUnregisteredPurchases filter on that flag.
 */
package com.zenratra.keosklib.database.interfaces;

import database.Purchase;

import java.util.List;

public interface PurchaseInterface {

    long insert(String localizedPrice, double price, int priceID, boolean registered, String transID, String transReceipt, long userId, String magID);
    Purchase select(long userId, String magId);
    List<Purchase> selectAll(long userId);
    void update(Purchase purchase);
    void delete(long userId, boolean registered);
    List<Purchase> selectUnregisteredPurchases();

}
