/*
 * Declares storage for users identified by user ID, email, app ID and payment user ID. Update
 * either takes replacement email, password, app ID and payment user ID values, or takes a whole
 * User.
 */
package com.zenratra.keosklib.database.interfaces;

import database.User;

import java.util.List;

public interface UsersInterface {

    long insert(long userId, String email, String password, String appId, String paymentUserID);
    User select(long userId, String email, String appId, String paymentUserID);
    List<User> selectAll();
    void update(long userId, String email, String newEmail, String newPassword, String newAppId, String newPaymentUserID);
    void update(User user);
    int delete(String table, String whereClause, String[] whereArgs);

}
