package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.ImportInterface;

import database.Import;
import database.ImportDao;

import java.util.List;

/**
 * Class: ImportGreenDAO - implementation of ImportInterface
 */
public class ImportGreenDAO implements ImportInterface {

    /**
     * This is the greenDAO handle for the Import table, set once in the constructor.
     */
    private final ImportDao mImportDao;
    /**
     * This field holds only the last inserted import.
     */
    private Import mImport;

    public ImportGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mImportDao = databaseHelperInterface.getConnectionGreenDao(context).getImportDao();
    }

    /**
     * Function: insert one Import
     *
     * @param name:        of the imported Import
     * @param magID:       MagazineID of the imported Import
     * @param length:      of the imported Import
     * @param checksum:    of the imported Import
     * @return the row ID of the inserted Import
     */
    @Override
    public long insert(String name, String magID, double length, String checksum) {
        // There is no duplicate check, so repeated imports of the same magazine add separate rows
        // unless the schema prevents it.
        mImport = new Import(name, magID, length, checksum);
        return mImportDao.insert(mImport);
    }

    /**
     * Function: Returns a List of Imports
     *
     * @return List
     */
    @Override
    public List<Import> select() {
        return mImportDao.queryBuilder().list();
    }

    /**
     * Function: Deletes all entries of the Import table
     */
    @Override
    public int delete(String table, String where, String[] whereArgs) {
        // All three arguments are ignored, and every row in the Import table is deleted.
        mImportDao.deleteAll();
        return 0;
    }

    //not used for GreenDao
    @Override
    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and ignores its arguments.
        return 0;
    }
}
