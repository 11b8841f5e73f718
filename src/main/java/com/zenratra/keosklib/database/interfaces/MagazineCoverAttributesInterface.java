/*
 * Declares the storage operations for a magazine's cover and listing attributes: lookups by one
 * id, by many ids or for all rows, plus insert, update and delete keyed on the magazine id.
 */
package com.zenratra.keosklib.database.interfaces;

import database.MagazineCoverAttributes;

import java.util.List;

/**
 * All methods take the magazine id as a String.
 */
public interface MagazineCoverAttributesInterface {

    List<MagazineCoverAttributes> select(String magID);
    List<MagazineCoverAttributes> selectAll();
    /**
     * Takes an array so the attributes of several magazines can be read in one call rather than
     * one select per id.
     */
    List<MagazineCoverAttributes> selectByIds(String magIds[]);
    /**
     * Returns a long, while update returns an int; the two parameter lists match in order except
     * that insert adds groupExternalId right after magExtID.
     */
    long insert(int audio, long bytes, String details, int downloads, int galleries, int groupID,
                boolean hasEarlierIssues, boolean hasIndex, boolean forSale, int links, String magID, int ownerID, int pages,
                long publishTimestamp, String title, int videos, String xsmallCoverUrl, String smallCoverUrl,
                String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, String groupExternalId, boolean hasArticles,
                int articleCount, long updateTimestamp, String shareUrl, boolean isPurchased);
    /**
     * Unlike insert, update has no groupExternalId parameter, so an update keeps the stored group
     * external id.
     */
    int update(int audio, long bytes, String details, int downloads, int galleries, int groupID,
               boolean hasEarlierIssues, boolean hasIndex, boolean forSale, int links, String magID, int ownerID, int pages,
               long publishTimestamp, String title, int videos, String xsmallCoverUrl, String smallCoverUrl,
               String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, boolean hasArticles,
               int articleCount, long updateTimestamp, String shareUrl, boolean isPurchased);
    void delete(String magID);
    }
