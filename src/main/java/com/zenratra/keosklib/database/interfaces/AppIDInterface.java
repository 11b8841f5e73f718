/*
 * Declares storage for app ID rows, keyed by user ID and app ID, with insert, list select and
 * delete.
 */
package com.zenratra.keosklib.database.interfaces;

import database.AppID;

import java.util.List;

public interface AppIDInterface {

    long insert(long userId, String appID);
    List<AppID> select(long userID, String appId);
    void delete(long userID, String appId);

}
