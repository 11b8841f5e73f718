package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.AppIDInterface;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;

import database.AppID;
import database.AppIDDao;

import java.util.List;

/**
 * Class: AppIDGreenDAO - implementation of AppIDInterface. Responsible for all database access to
 * table AppID.
 */
public class AppIDGreenDAO implements AppIDInterface {

    /**
     * Every query in this class goes through this greenDAO handle; it is fetched once in the
     * constructor and never replaced.
     */
    private final AppIDDao mAppIDDAO;

    public AppIDGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mAppIDDAO = databaseHelperInterface.getConnectionGreenDao(context).getAppIDDao();
    }

    /**
     * Function: insert - inserts an AppID into the AppID table before insert, the function checks if
     * there is already an Entry for the AppID
     *
     * @param userId - the user ID
     * @param appID  - the app ID
     * @return a long with the key of the inserted entry OR with the key of an existing entry
     */
    @Override
    public long insert(long userId, String appID) {
        long returnValue;
        AppID appID_obj = new AppID(null, appID, userId);
        // The lookup runs before the insert so that one user and app ID pair keeps a single row;
        // calling insert twice returns the same key.
        List<AppID> appIDList = select(userId, appID);
        // The null check is needed because select returns null when userId is 0 and appID is null;
        // in that case a new row is always inserted.
        if (appIDList != null && appIDList.size() > 0) {
            // If several rows match, only the first one's key is returned and the others are left
            // in place.
            returnValue = appIDList.get(0).getId();
        } else {
            returnValue = mAppIDDAO.insert(appID_obj);
        }

        return returnValue;
    }

    /**
     * Function: select - selects a list of AppIDs from the AppID table by user ID and/or app ID
     *
     * @param userID  - the userID, 0 to ignore it
     * @param appId   - the appId, null to ignore it
     * @return the list of AppIDs, null if neither userID nor appId is given
     */
    @Override
    public List<AppID> select(long userID, String appId) {
        List<AppID> appIDList = null;
        // The value 0 for userID and null for appId each mean "no filter", so a real user ID of 0
        // can't be searched for.
        if (userID != 0 && appId != null) {
            appIDList = mAppIDDAO.queryBuilder().where(AppIDDao.Properties.UserID.eq(userID),
                    AppIDDao.Properties.AppID.eq(appId)).list();
        } else if (userID != 0) {
            appIDList = mAppIDDAO.queryBuilder().where(AppIDDao.Properties.UserID.eq(userID)).list();
        } else if (appId != null) {
            appIDList = mAppIDDAO.queryBuilder().where(AppIDDao.Properties.AppID.eq(appId)).list();
        }
        // This is null, not an empty list, when neither filter is given, so callers must check for
        // null before calling size().
        return appIDList;
    }

    /**
     * Function: delete - deletes an entry from the AppID table
     *
     * @param userID - the userId of the entry to be deleted
     * @param appId  - the appId of the entry to be deleted
     */
    @Override
    public void delete(long userID, String appId) {
        // Both values must match, and nothing is filtered out here, so a null appId is passed
        // straight into the equality condition.
        mAppIDDAO.queryBuilder().where(
                AppIDDao.Properties.UserID.eq(userID), AppIDDao.Properties.AppID.eq(appId)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
