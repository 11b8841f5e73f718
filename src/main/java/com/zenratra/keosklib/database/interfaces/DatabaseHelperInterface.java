package com.zenratra.keosklib.database.interfaces;

import android.content.Context;

import com.zenratra.keosklib.database.dao.DbConnectGreenDao;

/**
 * Hands every GreenDAO class the one open database connection.
 */
public interface DatabaseHelperInterface {

    DbConnectGreenDao getConnectionGreenDao(Context context);

}
