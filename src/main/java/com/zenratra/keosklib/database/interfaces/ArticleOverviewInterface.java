/*
 * Declares storage for article overviews kept as JSON bytes with a timestamp, addressed by a Long
 * ID for select, update and delete.
 */
package com.zenratra.keosklib.database.interfaces;

import database.ArticleOverview;

public interface ArticleOverviewInterface {

    long insert(byte[] overviewJson, long timestamp);
    ArticleOverview select(Long overviewId);
    void update(Long rowId, byte[] overviewJson, long timestamp);
    void delete(Long articleOverviewId);

}
