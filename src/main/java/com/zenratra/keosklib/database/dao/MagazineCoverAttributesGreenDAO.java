package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;

import database.MagazineCoverAttributes;
import database.MagazineCoverAttributesDao;

import java.util.List;

/**
 * Class: MagazineCoverAttributesGreenDAO - implementation of MagazineCoverAttributesInterface
 */
public class MagazineCoverAttributesGreenDAO implements MagazineCoverAttributesInterface {

    /**
     * This is the greenDAO handle for the MagazineCoverAttributes table, set once in the
     * constructor.
     */
    private final MagazineCoverAttributesDao mMagazineCoverAttributesDao;
    /**
     * This field holds only the last inserted attributes object.
     */
    private MagazineCoverAttributes mMagazineCoverAttributes;

    public MagazineCoverAttributesGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mMagazineCoverAttributesDao = databaseHelperInterface.getConnectionGreenDao(context).getMagazineCoverAttributesDao();
    }

    /**
     * Function: insert
     *
     * @param audio              number of audio items in the magazine
     * @param bytes              size in bytes of the magazine
     * @param details            details of the magazine
     * @param downloads          how often the magazine was downloaded
     * @param galleries          picture gallery of the magazine
     * @param groupID            id of group
     * @param hasEarlierIssues   if the magazine has earlier issues
     * @param hasIndex           if the magazine has index
     * @param forSale            if the magazine is for sale
     * @param links              links to the magazine
     * @param magID              id of the magazine
     * @param ownerID            id of the owner of the magazine
     * @param pages              number of pages of the magazine
     * @param publishTimestamp   unique identifier, timestamp
     * @param title              title of the magazine to be inserted
     * @param videos             number of videos in the magazine
     * @param xsmallCoverUrl     string with the URL of the xsmallCover
     * @param smallCoverUrl      string with the URL of the smallCover
     * @param mediumCoverUrl     string with the URL of the mediumCover
     * @param largeCoverUrl      string with the URL of the largeCover
     * @param xlargeCoverUrl     string with the URL of the xlargeCover
     * @param magExtID           this is the ALNR which has to be sent to the keosk API
     * @param groupExternalId    external id of the group of the magazine
     * @param hasArticles        if the magazine has article view
     * @param articleCount       number of articles in the magazine
     * @param updateTimestamp    unique identifier, timestamp
     * @param shareUrl           applink
     * @param isPurchased        if the magazine was purchased
     * @return the row ID of the inserted entry
     */
    @Override
    public long insert(int audio, long bytes, String details, int downloads, int galleries, int groupID,
                       boolean hasEarlierIssues, boolean hasIndex, boolean forSale, int links, String magID, int ownerID, int pages,
                       long publishTimestamp, String title, int videos, String xsmallCoverUrl, String smallCoverUrl,
                       String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, String groupExternalId, boolean hasArticles,
                       int articleCount, long updateTimestamp, String shareUrl, boolean isPurchased) {


        // first we check, whether there is a magazine
        List<MagazineCoverAttributes> existingMagazines = select(magID);

        // An existing row for this magID is deleted before the insert, so insert behaves as a
        // replace and keeps at most one row per magazine. The delete and the insert are not in one
        // transaction.
        if (existingMagazines.size() > 0) {
            delete(magID);
        }

        // All 28 values are passed by position, so their order must exactly match the entity
        // constructor; swapping two values of the same type, such as pages and videos, would
        // compile without error.
        mMagazineCoverAttributes = new MagazineCoverAttributes(
                audio, bytes, details, downloads, galleries, groupID, hasEarlierIssues, hasIndex, forSale, links,
                magID, ownerID, pages, publishTimestamp, title, videos, xsmallCoverUrl, smallCoverUrl,
                mediumCoverUrl, largeCoverUrl, xlargeCoverUrl, magExtID, groupExternalId, hasArticles,
                articleCount, updateTimestamp, shareUrl, isPurchased);
        return mMagazineCoverAttributesDao.insert(mMagazineCoverAttributes);
    }

    /**
     * for the insert, there is an update function, as well
     *
     * @param magID              id of the magazine
     * @param updateTimestamp    unique identifier, timestamp
     * @param audio              number of audio items in the magazine
     * @param bytes              size in bytes of the magazine
     * @param details            details of the magazine
     * @param downloads          how often the magazine was downloaded
     * @param galleries          picture gallery of the magazine
     * @param groupID            id of group
     * @param hasEarlierIssues   if the magazine has earlier issues
     * @param hasIndex           if the magazine has index
     * @param forSale            if the magazine is for sale
     * @param links              links to the magazine
     * @param ownerID            id of the owner of the magazine
     * @param pages              number of pages of the magazine
     * @param publishTimestamp   unique identifier, timestamp
     * @param title              title of the magazine to be inserted
     * @param videos             number of videos in the magazine
     * @param xsmallCoverUrl     string with the URL of the xsmallCover
     * @param smallCoverUrl      string with the URL of the smallCover
     * @param mediumCoverUrl     string with the URL of the mediumCover
     * @param largeCoverUrl      string with the URL of the largeCover
     * @param xlargeCoverUrl     string with the URL of the xlargeCover
     * @param magExtID           this is the ALNR which has to be sent to the keosk API
     * @param hasArticles        if the magazine has article view
     * @param articleCount       number of articles in the magazine
     * @param shareUrl           applink
     * @param isPurchased        if the magazine was purchased
     * @return integer with an error code
     */
    @Override
    public int update(int audio, long bytes, String details, int downloads, int galleries, int groupID,
                      boolean hasEarlierIssues, boolean hasIndex, boolean forSale, int links, String magID, int ownerID, int pages,
                      long publishTimestamp, String title, int videos, String xsmallCoverUrl, String smallCoverUrl,
                      String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, boolean hasArticles,
                      int articleCount, long updateTimestamp, String shareUrl, boolean isPurchased) {

        // If no row exists for this magID, the method writes nothing and still returns 0; unlike
        // insert, it never creates a row.
        List<MagazineCoverAttributes> existingAttributes = select(magID);
        MagazineCoverAttributes attributesObject = null;
        // Only the first match is updated if there are several rows for this magID.
        if (existingAttributes.size() > 0) attributesObject = existingAttributes.get(0);

        if (attributesObject != null) {

            attributesObject.setAudio(audio);
            attributesObject.setBytes(bytes);
            attributesObject.setDetails(details);
            attributesObject.setDownloads(downloads);
            attributesObject.setGalleries(galleries);
            attributesObject.setGroupID(groupID);
            attributesObject.setHasEarlierIssues(hasEarlierIssues);
            attributesObject.setHasIndex(hasIndex);
            attributesObject.setForSale(forSale);
            attributesObject.setLinks(links);
            attributesObject.setOwnerID(ownerID);
            attributesObject.setPages(pages);
            attributesObject.setPublishTimestamp(publishTimestamp);
            attributesObject.setTitle(title);
            attributesObject.setVideos(videos);
            attributesObject.setXsmallCoverUrl(xsmallCoverUrl);
            attributesObject.setSmallCoverUrl(smallCoverUrl);
            attributesObject.setMediumCoverUrl(mediumCoverUrl);
            attributesObject.setLargeCoverUrl(largeCoverUrl);
            attributesObject.setXlargeCoverUrl(xlargeCoverUrl);
            // The groupExternalId field has no parameter here, so an update keeps whatever value the
            // row already had.
            attributesObject.setMagExtID(magExtID);
            attributesObject.setHasArticles(hasArticles);
            attributesObject.setArticleCount(articleCount);
            attributesObject.setUpdateTimestamp(updateTimestamp);
            attributesObject.setShareUrl(shareUrl);
            attributesObject.setPurchased(isPurchased);

            // Writes the whole entity back by its key, so every column set above is overwritten
            // with the new values.
            mMagazineCoverAttributesDao.update(attributesObject);
        }
        // Always returns 0, whether a row was updated or not.
        return 0;
    }

    /**
     * @param magID the magazine ID to be used for the select-statement
     * @return magazine as list
     */
    @Override
    public List<MagazineCoverAttributes> select(String magID) {
        // Returns an empty list, never null, when the magazine is missing.
        return mMagazineCoverAttributesDao.queryBuilder().where(MagazineCoverAttributesDao.Properties.MagID.eq(magID)).list();
    }

    /**
     * Function: delete
     *
     * @param magID the magazine ID to be deleted
     */
    @Override
    public void delete(String magID) {
        // Cached entities are not detached, so objects loaded earlier may still hold deleted data.
        mMagazineCoverAttributesDao.queryBuilder().where(MagazineCoverAttributesDao.Properties.MagID.eq(magID)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * @return magazine as list
     */
    @Override
    public List<MagazineCoverAttributes> selectAll() {
        return mMagazineCoverAttributesDao.queryBuilder().list();
    }

    /**
     * Returns the matching magazines newest first by publish timestamp; IDs with no row are simply
     * left out.
     */
    @Override
    public List<MagazineCoverAttributes> selectByIds(String[] ids) {
        return mMagazineCoverAttributesDao.queryBuilder()
                .where(MagazineCoverAttributesDao.Properties.MagID.in((Object[]) ids))
                .orderDesc(MagazineCoverAttributesDao.Properties.PublishTimestamp)
                .list();
    }
}
