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
     * Note that insert takes the page as a String while select and update take it as an int.
     */
    long insert(String magName, String token, Long user, int timestamp, String path,String page);
    int update(String mag_id, int page, String path);
    int delete(Long id);

}
