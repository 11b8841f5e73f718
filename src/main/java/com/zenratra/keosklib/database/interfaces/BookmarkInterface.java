package com.zenratra.keosklib.database.interfaces;

import database.Bookmark;

import java.util.List;

/**
 * Magazine ids are passed as strings here while delete takes the numeric row id returned by
 * insert.
 */
public interface BookmarkInterface {

    List<Bookmark> select(String mag_id, int page);
    List<Bookmark> selectAll(String mag_id);
    List<Bookmark> selectAllDistinct();
    List<Bookmark> hasBookmarks();
    /**
     * Note that insert takes the values in a different order from the Bookmark constructor.
     */
    long insert(String magID, String name, Long creation, int page, String type, String articleId);
    int update(String mag_id, int page, String name);
    int delete(Long id);

}
