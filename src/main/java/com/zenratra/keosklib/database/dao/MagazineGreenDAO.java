package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;

import database.Magazine;
import database.MagazineDao;

import java.util.List;

/**
 * Class: MagazineGreenDAO - implementation of MagazineInterface
 */
public class MagazineGreenDAO implements MagazineInterface {

    /**
     * This is the greenDAO handle for the Magazine table, set once in the constructor.
     */
    private final MagazineDao mMagazineDao;
    /**
     * This field holds only the last newly inserted magazine.
     */
    private Magazine mMagazine;

    public MagazineGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mMagazineDao = databaseHelperInterface.getConnectionGreenDao(context).getMagazineDao();
    }

    /**
     * Function: insert one Magazine
     *
     * @param checksum  for the inserted Magazine
     * @param groupId   for the inserted Magazine
     * @param magId     MagazineID of the inserted Magazine
     * @param magXml    as Blob data for the database
     * @param ownerId   for the inserted Magazine
     * @param pages     for the inserted Magazine
     * @param articleOverviewId id of article overview
     * @return the row ID of the inserted Magazine, or 0 if an existing one was updated
     */
    @Override
    public long insert(long checksum, int groupId, String magId, byte[] magXml, int ownerId, int pages, long articleOverviewId) {
        // first we check, whether this Magazine is already in the db
        // if so, it will be updated

        // the content XML (a download thread) and the article overview (the UI thread) insert the same
        // issue at once: the check and the insert go together
        synchronized (MagazineGreenDAO.class) {
            Magazine databaseMagazine = select(magId);
            // If the magazine already exists, it is updated instead of inserted, and 0 is returned
            // instead of a row key.
            if (databaseMagazine != null) {
                // The update path ignores articleOverviewId, so an existing magazine keeps its old
                // overview link; use updateArticleOverviewID to change it.
                update(checksum, groupId, magId, magXml, ownerId, pages);
                return 0;
            }

            mMagazine = new Magazine(checksum, groupId, magId, magXml, ownerId, pages, articleOverviewId);
            return mMagazineDao.insert(mMagazine);
        }
    }

    /**
     * Function: Returns the #Magazine# with the given magID
     *
     * @return Magazine, or null if there is none
     */
    @Override
    public Magazine select(String magId) {
        List<Magazine> magazines = mMagazineDao.queryBuilder().
                where(MagazineDao.Properties.MagID.eq(magId)).
                list();
        // Only the first match is returned if several rows share a magID.
        return magazines != null && !magazines.isEmpty() ? magazines.get(0) : null;
    }

    /**
     * Function: Returns a List of #Magazine#
     *
     * @return List
     */
    @Override
    public List<Magazine> selectAll() {
        return mMagazineDao.queryBuilder().
                list();
    }

    /**
     * Function: Updating a #Magazine# in the database MAGAZINE_TABLE,
     * which is identified by magID
     *
     * @param checksum  for the updated Magazine
     * @param groupId   for the updated Magazine
     * @param magId     MagazineID of the updated Magazine
     * @param magXml    as Blob data for the database
     * @param ownerId   for the updated Magazine
     * @param pages     for the updated Magazine
     */
    @Override
    public void update(long checksum, int groupId, String magId, byte[] magXml, int ownerId, int pages) {
        // Unknown magIDs are skipped silently, without creating a row.
        Magazine magazine = select(magId);
        if (magazine != null) {
            magazine.setChecksum(checksum);
            magazine.setGroupID(groupId);
            magazine.setMagXML(magXml);
            magazine.setOwnerID(ownerId);
            magazine.setPages(pages);
            mMagazineDao.update(magazine);
        }
    }

    /**
     * Function: Updates a #Magazine# in the database MAGAZINE_TABLE, identified by magID
     *
     * @param articleOverviewId article overview id which will be updated
     * @param magId             MagazineID of the updated Magazine
     */
    @Override
    public int updateArticleOverviewID(String magId, long articleOverviewId) {
        Magazine magazine = select(magId);
        if (magazine != null) {
            magazine.setArticleOverviewID(articleOverviewId);
            mMagazineDao.update(magazine);
        }
        // Always returns 0, even when no magazine matched.
        return 0;
    }

    /**
     * Function: delete one specific Magazine from the database
     *
     * @param magId: the magID
     */
    @Override
    public int delete(String magId) {
        mMagazineDao.queryBuilder().
                where(MagazineDao.Properties.MagID.eq(magId)).
                buildDelete().
                executeDeleteWithoutDetachingEntities();
        // Always returns 0, whether or not a row was removed.
        return 0;
    }
}
