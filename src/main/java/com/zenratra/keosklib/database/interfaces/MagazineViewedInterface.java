/*
 * Declares storage for viewed-magazine records by magazine ID with a Date and user ID; update
 * takes only the magazine ID, and deleteAll takes no arguments.
 */
package com.zenratra.keosklib.database.interfaces;

import database.MagazineViewed;

import java.util.Date;
import java.util.List;

public interface MagazineViewedInterface {

    long insert(String magId, Date magDate, long userId);
    List<MagazineViewed> select(String magId);
    int update(String magId);
    List<MagazineViewed> selectAll();
    void deleteAll();
    int delete(String table, String whereClause, String[] whereArgs);

}
