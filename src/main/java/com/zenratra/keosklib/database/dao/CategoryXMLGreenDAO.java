package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.CategoryXMLInterface;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;

import database.CategoryXML;
import database.CategoryXMLDao;

import java.util.List;

/**
 * Class: CategoryXMLGreenDAO - implementation of CategoryXMLInterface
 */
public class CategoryXMLGreenDAO implements CategoryXMLInterface {

    /**
     * This is the greenDAO handle for the CategoryXML table, set once in the constructor.
     */
    private final CategoryXMLDao mCategoryXMLDao;
    /**
     * This field holds only the last inserted object and is replaced on every insert.
     */
    private CategoryXML mCategoryXML;

    public CategoryXMLGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mCategoryXMLDao = databaseHelperInterface.getConnectionGreenDao(context).getCategoryXMLDao();
    }

    //this function is not needed for greenDao
    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and ignores all of its arguments, so nothing is ever updated.
        return 0;
    }

    /**
     * Function: insert
     *
     * @param url of the CategoryXML-File
     * @param xml the xml content
     * @return the row ID of the inserted entry
     */
    @Override
    public long insert(String url, byte[] xml) {
        // Duplicate URLs are not checked for, so repeated inserts can leave several rows for one
        // URL unless the schema forbids it.
        mCategoryXML = new CategoryXML(url, xml);
        return mCategoryXMLDao.insert(mCategoryXML);
    }

    /**
     * Function: select from database table
     *
     * @param urlString the url of the CategoryXML to be selected
     * @return the list of CategoryXML Objects
     */
    @Override
    public List<CategoryXML> select(String urlString) {
        // Returns an empty list, not null, when no row has this URL.
        return mCategoryXMLDao.queryBuilder().where(CategoryXMLDao.Properties.UrlString.eq(urlString)).list();
    }


    /**
     * Function: delete an entry in the database
     *
     * @param urlString the url of the CategoryXML to be deleted
     * @return integer with an error code
     */
    @Override
    public int delete(String urlString) {
        mCategoryXMLDao.queryBuilder().where(CategoryXMLDao.Properties.UrlString.eq(urlString)).
                buildDelete().executeDeleteWithoutDetachingEntities();
        // Always returns 0, whether or not any row was deleted.
        return 0;
    }

}
