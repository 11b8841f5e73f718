package database;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity whose to-many relations are all queried by magID, so magID must be set before any list
 * getter is first called.
 */
public class Magazine {

    private Long checksum;
    private Integer groupID;
    private String magID;
    private byte[] magXML;
    private Integer ownerID;
    private Integer pages;
    private Long articleOverviewID;

    /**
     * Transient so the session is never serialized; a deserialized or new instance is detached
     * until __setDaoSession runs.
     */
    private transient DaoSession daoSession;

    /**
     * The key the cached articleOverview was loaded for; comparing it with articleOverviewID tells
     * when the cache is stale.
     */
    private Long articleOverview__resolvedKey;

    private transient MagazineDao myDao;

    private ArticleOverview articleOverview;
    private List<MagazineCoverAttributes> magazineCoverAttributesList;
    private List<Purchase> purchaseList;
    private List<Download> downloadList;
    private List<Bookmark> bookmarkList;
    private List<Rating> ratingList;
    private List<Import> importList;
    private List<Viewed> viewedList;
    private List<Favorite> favoriteList;
    private List<MagazineViewed> magazineViewedList;
    private List<OfflineTracking> offlineTrackingList;

    public Magazine() {
    }

    public Magazine(String magID) {
        this.magID = magID;
    }

    public Magazine(Long checksum, Integer groupID, String magID, byte[] magXML, Integer ownerID, Integer pages, Long articleOverviewID) {
        this.checksum = checksum;
        this.groupID = groupID;
        this.magID = magID;
        this.magXML = magXML;
        this.ownerID = ownerID;
        this.pages = pages;
        this.articleOverviewID = articleOverviewID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getMagazineDao() : null;
    }

    public Long getChecksum() {
        return checksum;
    }

    public void setChecksum(Long checksum) {
        this.checksum = checksum;
    }

    public Integer getGroupID() {
        return groupID;
    }

    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

    public byte[] getMagXML() {
        return magXML;
    }

    public void setMagXML(byte[] magXML) {
        this.magXML = magXML;
    }

    public Integer getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(Integer ownerID) {
        this.ownerID = ownerID;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public Long getArticleOverviewID() {
        return articleOverviewID;
    }

    public void setArticleOverviewID(Long articleOverviewID) {
        this.articleOverviewID = articleOverviewID;
    }

    /** To-one relationship, resolved on first access. */
    public ArticleOverview getArticleOverview() {
        Long __key = this.articleOverviewID;
        // Reloads whenever articleOverviewID changed since the last load, for example after
        // setArticleOverviewID, so the cached object never belongs to an older key.
        if (articleOverview__resolvedKey == null || !articleOverview__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArticleOverviewDao targetDao = daoSession.getArticleOverviewDao();
            // Loaded outside the lock, so two threads may both query; the last one to enter the
            // block wins, and both results are for the same key.
            ArticleOverview articleOverviewNew = targetDao.load(__key);
            synchronized (this) {
                articleOverview = articleOverviewNew;
            	articleOverview__resolvedKey = __key;
            }
        }
        return articleOverview;
    }

    public void setArticleOverview(ArticleOverview articleOverview) {
        synchronized (this) {
            this.articleOverview = articleOverview;
            // Keeps the foreign key in step with the object; a null overview clears the ID, and an
            // overview whose id is still null yields a null ID as well.
            articleOverviewID = articleOverview == null ? null : articleOverview.getId();
            // Marking the key as resolved stops the next getter call from reloading and replacing
            // the object just set.
            articleOverview__resolvedKey = articleOverviewID;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MagazineCoverAttributes> getMagazineCoverAttributesList() {
        // A fetched list, including an empty one, is non-null, so the query runs only once until
        // resetMagazineCoverAttributesList sets the field back to null.
        if (magazineCoverAttributesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagazineCoverAttributesDao targetDao = daoSession.getMagazineCoverAttributesDao();
            // The query runs outside the lock; the second null check below keeps the first stored
            // list if another thread finished first.
            List<MagazineCoverAttributes> magazineCoverAttributesListNew = targetDao._queryMagazine_MagazineCoverAttributesList(magID);
            synchronized (this) {
                // Without this recheck a concurrent caller could replace a list that another
                // thread already returned and may be changing.
                if(magazineCoverAttributesList == null) {
                    magazineCoverAttributesList = magazineCoverAttributesListNew;
                }
            }
        }
        return magazineCoverAttributesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagazineCoverAttributesList() {
        magazineCoverAttributesList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Purchase> getPurchaseList() {
        if (purchaseList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PurchaseDao targetDao = daoSession.getPurchaseDao();
            // Cached after first load like the other lists; new purchases for this magID are not
            // seen until resetPurchaseList is called.
            List<Purchase> purchaseListNew = targetDao._queryMagazine_PurchaseList(magID);
            synchronized (this) {
                if(purchaseList == null) {
                    purchaseList = purchaseListNew;
                }
            }
        }
        return purchaseList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPurchaseList() {
        purchaseList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Download> getDownloadList() {
        if (downloadList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadDao targetDao = daoSession.getDownloadDao();
            List<Download> downloadListNew = targetDao._queryMagazine_DownloadList(magID);
            synchronized (this) {
                if(downloadList == null) {
                    downloadList = downloadListNew;
                }
            }
        }
        return downloadList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDownloadList() {
        downloadList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Bookmark> getBookmarkList() {
        if (bookmarkList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BookmarkDao targetDao = daoSession.getBookmarkDao();
            List<Bookmark> bookmarkListNew = targetDao._queryMagazine_BookmarkList(magID);
            synchronized (this) {
                if(bookmarkList == null) {
                    bookmarkList = bookmarkListNew;
                }
            }
        }
        return bookmarkList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBookmarkList() {
        bookmarkList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Rating> getRatingList() {
        if (ratingList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RatingDao targetDao = daoSession.getRatingDao();
            List<Rating> ratingListNew = targetDao._queryMagazine_RatingList(magID);
            synchronized (this) {
                if(ratingList == null) {
                    ratingList = ratingListNew;
                }
            }
        }
        return ratingList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRatingList() {
        ratingList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Import> getImportList() {
        if (importList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ImportDao targetDao = daoSession.getImportDao();
            List<Import> importListNew = targetDao._queryMagazine_ImportList(magID);
            synchronized (this) {
                if(importList == null) {
                    importList = importListNew;
                }
            }
        }
        return importList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetImportList() {
        importList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Viewed> getViewedList() {
        if (viewedList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ViewedDao targetDao = daoSession.getViewedDao();
            List<Viewed> viewedListNew = targetDao._queryMagazine_ViewedList(magID);
            synchronized (this) {
                if(viewedList == null) {
                    viewedList = viewedListNew;
                }
            }
        }
        return viewedList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetViewedList() {
        viewedList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Favorite> getFavoriteList() {
        if (favoriteList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FavoriteDao targetDao = daoSession.getFavoriteDao();
            List<Favorite> favoriteListNew = targetDao._queryMagazine_FavoriteList(magID);
            synchronized (this) {
                if(favoriteList == null) {
                    favoriteList = favoriteListNew;
                }
            }
        }
        return favoriteList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFavoriteList() {
        favoriteList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MagazineViewed> getMagazineViewedList() {
        if (magazineViewedList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagazineViewedDao targetDao = daoSession.getMagazineViewedDao();
            List<MagazineViewed> magazineViewedListNew = targetDao._queryMagazine_MagazineViewedList(magID);
            synchronized (this) {
                if(magazineViewedList == null) {
                    magazineViewedList = magazineViewedListNew;
                }
            }
        }
        return magazineViewedList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagazineViewedList() {
        magazineViewedList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<OfflineTracking> getOfflineTrackingList() {
        if (offlineTrackingList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OfflineTrackingDao targetDao = daoSession.getOfflineTrackingDao();
            List<OfflineTracking> offlineTrackingListNew = targetDao._queryMagazine_OfflineTrackingList(magID);
            synchronized (this) {
                if(offlineTrackingList == null) {
                    offlineTrackingList = offlineTrackingListNew;
                }
            }
        }
        return offlineTrackingList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOfflineTrackingList() {
        offlineTrackingList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Only myDao is checked, which is set together with daoSession in __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
