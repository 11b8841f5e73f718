package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.FavoritesInterface;

import database.Favorite;
import database.FavoriteDao;

import java.util.List;

/**
 * Class: FavoriteGreenDAO - implementation of FavoritesInterface
 */
public class FavoritesGreenDAO implements FavoritesInterface {

    /**
     * This is the greenDAO handle for the Favorite table, set once in the constructor.
     */
    private final FavoriteDao mFavoriteDAO;
    /**
     * This field holds only the last inserted favorite.
     */
    private Favorite mFavorite;

    public FavoritesGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mFavoriteDAO = databaseHelperInterface.getConnectionGreenDao(context).getFavoriteDao();
    }

    /**
     * Function: add one Magazine to the favorites
     *
     * @param userID: ID of the user
     * @param magID:  the magazine ID
     */
    @Override
    public long insert(int userID, String magID) {
        // There is no duplicate check, so adding the same user and magazine twice can create two
        // rows.
        mFavorite = new Favorite(userID, magID);
        return mFavoriteDAO.insert(mFavorite);
    }


    /**
     * Function: select from database Table
     *
     * @return List of Favorites
     */
    @Override
    public List<Favorite> select() {
        // Returns the favorites of every user; there is no user filter.
        return mFavoriteDAO.queryBuilder().list();
    }

    /**
     * Function: delete all entries of the favorite table; the arguments are not used
     *
     * @param table       the string showing the table to be deleted
     * @param whereClause the where clause of the delete statement
     * @param whereArgs   the where arguments of the delete statement
     * @return integer with an error code
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // The table name and where arguments are ignored, so every favorite of every user is
        // deleted.
        mFavoriteDAO.deleteAll();
        return 0;
    }

    /**
     * Function: deleteFavoriteMagazine
     * Deletes an Entry in the favorite table by user ID and magazine ID
     *
     * @param userID the user ID of the favorite-entry to be deleted
     * @param magID  the magazine ID of the favorite-entry to be deleted
     * @return integer with an error code - 0 means no error
     */
    @Override
    public int deleteFavoriteMagazine(long userID, String magID) {
        // Only the row that matches both the user and the magazine is removed; other users'
        // favorites for the same magazine stay.
        mFavoriteDAO.queryBuilder().where(
                FavoriteDao.Properties.UserID.eq(userID),
                FavoriteDao.Properties.MagID.eq(magID)).
                buildDelete().executeDeleteWithoutDetachingEntities();
        return 0;
    }

    /**
     * Function: selectFavoriteMagazine selects the favorite entry from the database table
     *
     * @param magID the magazine ID of the favorite-entry
     * @return the selected Favorite-Object
     */
    @Override
    public Favorite selectFavoriteMagazine(String magID) {
        List<Favorite> favoriteList = mFavoriteDAO.queryBuilder().
                where(FavoriteDao.Properties.MagID.eq(magID)).list();

        // The filter is on magazine only, so with several users the first match can belong to any
        // of them.
        return (favoriteList.size() == 0) ? null : favoriteList.get(0);
    }

    //not used for greenDao
    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and ignores its arguments.
        return 0;
    }
}
