package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.ArticleOverviewInterface;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;

import database.ArticleOverview;
import database.ArticleOverviewDao;
import database.Articles;

import java.util.Date;
import java.util.List;

/**
 * Class: ArticleOverviewGreenDAO - implementation of ArticleOverviewInterface
 */
public class ArticleOverviewGreenDAO implements ArticleOverviewInterface {

    /**
     * This is the single greenDAO handle for the ArticleOverview table, set once from the helper's
     * connection.
     */
    private final ArticleOverviewDao mArticleOverviewDAO;

    public ArticleOverviewGreenDAO(DatabaseHelperInterface databaseHelperInterface, Context context) {
        mArticleOverviewDAO = databaseHelperInterface.getConnectionGreenDao(context).getArticleOverviewDao();
    }

    /**
     * Function: insert - one article overview
     *
     * @param overviewJson: content of the overview
     * @param timestamp:    timestamp
     * @return last inserted ID
     */
    @Override
    public long insert(byte[] overviewJson, long timestamp) {
        // A null ID lets greenDAO assign the key, and the download date is set to the time of the
        // insert, not to the timestamp argument.
        ArticleOverview articleOverviewObj = new ArticleOverview(null, overviewJson, timestamp, new Date());
        return mArticleOverviewDAO.insert(articleOverviewObj);
    }

    /**
     * Function: select - one article overview Id
     *
     * @param overviewId: overviewId for selection
     * @return ArticleOverview
     */
    @Override
    public ArticleOverview select(Long overviewId) {
        List<ArticleOverview> articleOverviewList = null;
        // Unboxing a null overviewId throws a NullPointerException here, while the ID 0 is treated
        // as "none" and returns null without a query.
        if (overviewId != 0) {
            articleOverviewList = mArticleOverviewDAO.queryBuilder().where(ArticleOverviewDao.Properties.Id.eq(overviewId)).list();
        }
        // If more than one row shares the ID, only the first is returned.
        return (articleOverviewList != null && articleOverviewList.size() > 0) ? articleOverviewList.get(0) : null;
    }

    /**
     * Function: getArticles - get one article overview
     *
     * @param overviewId: overviewId of all articles
     * @return ArticleList of type Articles
     */
    public List<Articles> getArticles(long overviewId) {
        // Unlike select, this method has no 0 or null guard, and it returns null rather than an
        // empty list when no overview matches.
        List<ArticleOverview> articleOverviewList = mArticleOverviewDAO.queryBuilder().where(ArticleOverviewDao.Properties.Id.eq(overviewId)).list();
        return (articleOverviewList.size() > 0) ? articleOverviewList.get(0).getArticlesList() : null;
    }

    /**
     * Function: update one ArticleOverview with the specified ID of type Long. The function first checks,
     * if there is an entry for the given ArticleOverviewID
     *
     * @param rowId         rowId of the overview article to be updated
     * @param overviewJson: content of the overview
     * @param timestamp:    the timestamp
     */
    @Override
    public void update(Long rowId, byte[] overviewJson, long timestamp) {
        // This goes through select, so a rowId of 0 or no matching row makes the update do nothing
        // silently.
        ArticleOverview articleOverview = select(rowId);
        if (articleOverview != null) {
            articleOverview.setJson(overviewJson);
            articleOverview.setTimestamp(timestamp);
            // The download date is refreshed on every update, so it records the last write, not
            // the first download.
            articleOverview.setDownloadDate(new Date());
            mArticleOverviewDAO.update(articleOverview);
        }
    }

    /**
     * Function: delete the article overview with the specified ID of type Long
     *
     * @param articleOverviewId: the ID of the article overview
     */
    @Override
    public void delete(Long articleOverviewId) {
        // Matching entities already in greenDAO's session cache stay attached after the delete and
        // can still be read from memory.
        mArticleOverviewDAO.queryBuilder().where(ArticleOverviewDao.Properties.Id.eq(articleOverviewId)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
