/*
 * Manages local user accounts (email, password, app id and payment user id) through a greenDAO DAO
 * from the helper's connection. select looks a user up by the first usable key in a fixed order,
 * and the field-by-field update is built on it, so changing that order changes which user an
 * update touches.
 */
package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.UsersInterface;

import database.User;
import database.UserDao;

import java.util.List;

public class UsersGreenDAO implements UsersInterface {
    private final UserDao mUserDAO;

    public UsersGreenDAO(DatabaseHelperInterface dh, Context callingContext) {
        DbConnectGreenDao dbConnection = dh.getConnectionGreenDao(callingContext);
        this.mUserDAO = dbConnection.getUserDao();
    }


    @Override
    public long insert(long userId, String email, String password, String appId, String paymentUserID) {
        User user;
        // A userId of 0 means no id, and the null key lets the database assign one; a nonzero
        // userId is stored as given, and insert returns the row id.
        if (userId == 0)
            user = new User(null, email, password, appId, paymentUserID);
        else
            user = new User(userId, email, password, appId, paymentUserID);

        return mUserDAO.insert(user);
    }

    @Override
    public User select(long userId, String email, String appId, String paymentUserID) {
        List<User> users = null;
        // The keys are tried in order: id, then email, then appId, then paymentUserID. For
        // example, userId 0 with a non-null email queries by email only and ignores the later
        // arguments.
        if (userId != 0) {
            users = mUserDAO.queryBuilder()
                    .where(UserDao.Properties.Id.eq(userId))
                    .list();
        }
        else if (email != null) {
            users = mUserDAO.queryBuilder()
                    .where(UserDao.Properties.Email.eq(email))
                    .list();
        }
        else if (appId != null) {
            users = mUserDAO.queryBuilder()
                    .where(UserDao.Properties.AppID.eq(appId))
                    .list();
        }
        else if (paymentUserID != null) {
            users = mUserDAO.queryBuilder()
                    .where(UserDao.Properties.PaymentUserID.eq(paymentUserID))
                    .list();
        }

        // users stays null when every key is 0 or null, which gives a null result; with several
        // matches the first in query order is returned.
        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }

        return null;
    }

    @Override
    public List<User> selectAll() {
        return mUserDAO.loadAll();
    }

    @Override
    public void update(long userId, String email, String newEmail, String newPassword, String newAppId, String newPaymentUserID) {
        // Looks the user up by userId, or by email when userId is 0. Null new values keep the
        // stored field, and nothing is written when no user is found.
        User tmp = select(userId, email, null, null);
        if (tmp != null) {
            if (newEmail != null)
                tmp.setEmail(newEmail);
            if (newPassword != null)
                tmp.setPassword(newPassword);
            if (newAppId != null)
                tmp.setAppID(newAppId);
            if (newPaymentUserID != null)
                tmp.setPaymentUserID(newPaymentUserID);

            mUserDAO.update(tmp);
        }
    }

    @Override
    public void update(User user) {
        mUserDAO.update(user);
    }

    @Override
    public int delete(String s, String s1, String[] strings) {
        // The arguments are ignored; every user row is removed.
        mUserDAO.deleteAll();
        return 0;
    }
}
