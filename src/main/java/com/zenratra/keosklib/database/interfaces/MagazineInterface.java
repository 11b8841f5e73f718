/*
 * Declares storage for magazine rows keyed by magazine ID, holding XML bytes, checksum, group,
 * owner, page count and an article overview ID; update leaves that ID to updateArticleOverviewID.
 */
package com.zenratra.keosklib.database.interfaces;

import database.Magazine;

import java.util.List;

public interface MagazineInterface {

    long insert(long checksum, int groupId, String magId, byte[] magXml, int ownerId, int pages, long articleOverviewId);
    Magazine select(String magId);
    List<Magazine> selectAll();
    void update(long checksum, int groupId, String magId, byte[] magXml, int ownerId, int pages);
    int updateArticleOverviewID(String magId, long articleOverviewId);
    int delete(String magId);

}
