package database;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table ARTICLE_OVERVIEW.
 */
public class ArticleOverview {

    private Long id;
    private byte[] json;
    private Long timestamp;
    /**
     * Stored as milliseconds since the epoch.
     */
    private java.util.Date downloadDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until the first getArticlesList, then cached until resetArticlesList.
     */
    private List<Articles> articlesList;

    public ArticleOverview() {
    }

    public ArticleOverview(Long id, byte[] json, Long timestamp, java.util.Date downloadDate) {
        this.id = id;
        this.json = json;
        this.timestamp = timestamp;
        this.downloadDate = downloadDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getJson() {
        return json;
    }

    public void setJson(byte[] json) {
        this.json = json;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public java.util.Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(java.util.Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Articles> getArticlesList() {
        if (articlesList == null) {
            if (daoSession == null) {
                // Only ArticleOverviewDao.attachEntity sets the session; an entity made with new
                // has none.
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticlesDao targetDao = daoSession.getArticlesDao();
            // The query runs outside the lock. Two threads may both query, and the first result
            // stored is kept.
            List<Articles> articlesListNew = targetDao._queryArticleOverview_ArticlesList(id);
            synchronized (this) {
                if(articlesList == null) {
                    articlesList = articlesListNew;
                }
            }
        }
        return articlesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetArticlesList() {
        // The next getArticlesList queries again.
        articlesList = null;
    }

}
