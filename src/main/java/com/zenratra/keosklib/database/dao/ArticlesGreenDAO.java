package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.ArticlesInterface;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;

import database.Articles;
import database.ArticlesDao;

import java.util.Date;
import java.util.List;

/**
 * Class: ArticlesGreenDAO - implementation of ArticlesInterface
 */
public class ArticlesGreenDAO implements ArticlesInterface {

    /**
     * This is the greenDAO handle for the Articles table, set once in the constructor.
     */
    private final ArticlesDao mArticlesDAO;

    public ArticlesGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mArticlesDAO = databaseHelperInterface.getConnectionGreenDao(context).getArticlesDao();
    }

    /**
     * Function: insert - of one article
     *
     * @param articleOverviewID: Id of type Long of the Article Overview, the Article belongs to
     * @param externalID:        the external ID of the Article; unique
     * @param articleJson:       content of Article
     * @param timestamp:         for synchronisation
     * @return the row ID of the inserted Article
     */
    @Override
    public long insert(Long articleOverviewID, String externalID, byte[] articleJson, long timestamp) {
        // The ID is left null so greenDAO assigns the row key, and the download date is stamped
        // with the current time.
        Articles articles = new Articles(null, externalID, articleJson, timestamp, new Date(), articleOverviewID);
        return mArticlesDAO.insert(articles);
    }

    /**
     * Function: update one Article with the specified ExternalID of type String. Function first checks,
     * if the Article is already there
     *
     * @param externalID   of the Article that should be updated
     * @param articleJson: the new content of the Article
     * @param timestamp:   the timestamp
     */
    @Override
    public void update(String externalID, byte[] articleJson, long timestamp) {
        // A null externalID or an unknown one makes select return null, so the update is skipped
        // without an error.
        Articles articles = select(externalID);
        if (articles != null) {
            // This writes back the same external ID that was used for the lookup, so the value
            // does not change.
            articles.setExternalId(externalID);
            articles.setJson(articleJson);
            articles.setTimestamp(timestamp);
            articles.setDownloadDate(new Date());
            mArticlesDAO.update(articles);
        }
    }

    /**
     * Function: select an Article with a specified ExternalID of type String
     *
     * @param externalID: The ExternalID of the Article that should be selected
     * @return ArticleType Articles
     */
    @Override
    public Articles select(String externalID) {
        List<Articles> articlesList = null;
        if (externalID != null) {
            articlesList = mArticlesDAO.queryBuilder().where(ArticlesDao.Properties.ExternalId.eq(externalID)).list();
        }
        // Only the first matching article is returned, even if several rows share an external ID.
        return (articlesList != null && articlesList.size() > 0) ? articlesList.get(0) : null;
    }

    /**
     * Function: delete an Articles with a specific ExternalID of type String
     *
     * @param externalID: The ExternalID of the Article that should be deleted
     */
    @Override
    public void delete(String externalID) {
        // Cached entities are not detached, so objects loaded earlier can stay in memory after the
        // row is gone.
        mArticlesDAO.queryBuilder().where(ArticlesDao.Properties.ExternalId.eq(externalID)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Function: deleteAll - deletes all Articles of the given Article Overview
     *
     * @param articleOverviewID: of type long
     */
    @Override
    public void deleteAll(long articleOverviewID) {
        mArticlesDAO.queryBuilder().where(ArticlesDao.Properties.ArticleOverviewID.eq(articleOverviewID)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
