/*
 * Declares storage for articles keyed by external ID, holding JSON bytes and a timestamp and
 * linked to an article overview, whose ID deleteAll takes.
 */
package com.zenratra.keosklib.database.interfaces;

import database.Articles;

public interface ArticlesInterface {

    long insert(Long articleOverviewID, String externalID, byte[] articleJson, long timestamp);
    void update(String externalID, byte[] articleJson, long timestamp);
    Articles select(String externalID);
    void delete(String externalID);
    void deleteAll(long articleOverviewID);

}
