package com.zenratra.keosklib.database;

import android.content.Context;

import com.zenratra.keosklib.database.dao.DbConnectGreenDao;
import com.zenratra.keosklib.database.factory.DAOFactory;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.util.Util;

import database.DaoMaster;

/**
 * Holds the app's one database connection. The database is opened on the first DAO request, on
 * the application context of the caller, and every later caller gets that same connection (also
 * one that passes no context).
 */
public class DatabaseManager implements DatabaseHelperInterface {

    private static DatabaseManager sInstance;

    private final DAOFactory mDAOFactory;
    private DbConnectGreenDao mConnection;

    private DatabaseManager() {
        mDAOFactory = DAOFactory.getDAOFactory(this);
    }

    /**
     * Synchronized on the class, while getConnectionGreenDao locks the instance. Two threads never
     * create two managers or two connections.
     */
    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public DAOFactory getDAOFactory() {
        return mDAOFactory;
    }

    @Override
    public synchronized DbConnectGreenDao getConnectionGreenDao(Context context) {
        // The application context keeps the connection from holding the caller's activity. A null
        // context fails only on the first call.
        if (mConnection == null) {
            // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
            // rises, so stored rows do not survive an upgrade.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(),
                    Util.getDatabaseName(), null);
            mConnection = new DbConnectGreenDao(new DaoMaster(helper.getWritableDatabase()).newSession());
        }
        return mConnection;
    }
}
