/*
 * Maps Articles objects to rows of the ARTICLES table through greenDAO's AbstractDao, keyed by the
 * Long _id column. createTable fixes the column order, and the Properties ordinals, the bind
 * positions in bindValues and the cursor offsets in readKey and both readEntity overloads all
 * follow it, so these must change together. After an insert, updateKeyAfterInsert copies SQLite's
 * row id into the entity. _queryArticleOverview_ArticlesList caches one query and reuses it per
 * thread to list articles sharing an ARTICLE_OVERVIEW_ID.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table ARTICLES.
 */
public class ArticlesDao extends AbstractDao<Articles, Long> {

    public static final String TABLENAME = "ARTICLES";

    /**
     * Properties of entity Articles.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag marks _id as the key; ordinals 0 to 5 must match the
         * column positions in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExternalId = new Property(1, String.class, "externalId", false, "EXTERNAL_ID");
        public final static Property Json = new Property(2, byte[].class, "json", false, "JSON");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property DownloadDate = new Property(4, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property ArticleOverviewID = new Property(5, Long.class, "articleOverviewID", false, "ARTICLE_OVERVIEW_ID");
    }

    /**
     * Built lazily on first use by _queryArticleOverview_ArticlesList and then shared by all
     * threads; its creation is guarded by the monitor of this DAO.
     */
    private Query<Articles> articleOverview_ArticlesListQuery;

    public ArticlesDao(DaoConfig config) {
        super(config);
    }

    public ArticlesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false,
        // creating over an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared INTEGER PRIMARY KEY is an alias of SQLite's row id, so an insert with a
        // null id gets a fresh id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLES' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EXTERNAL_ID' TEXT," + // 1: externalId
                "'JSON' BLOB," + // 2: json
                "'TIMESTAMP' INTEGER," + // 3: timestamp
                "'DOWNLOAD_DATE' INTEGER," + // 4: downloadDate
                "'ARTICLE_OVERVIEW_ID' INTEGER);"); // 5: articleOverviewID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Articles entity) {
        // The statement is reused across entities, so old values are cleared first; any field
        // skipped below because it is null is then bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the Properties ordinal: ordinal 0 goes to
            // position 1.
            stmt.bindLong(1, id);
        }
 
        String externalId = entity.getExternalId();
        if (externalId != null) {
            stmt.bindString(2, externalId);
        }
 
        byte[] json = entity.getJson();
        if (json != null) {
            stmt.bindBlob(3, json);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            // Dates are stored as epoch milliseconds, e.g. a Date 1500 ms after the epoch is
            // written as 1500; readEntity rebuilds it with new Date(long).
            stmt.bindLong(5, downloadDate.getTime());
        }
 
        Long articleOverviewID = entity.getArticleOverviewID();
        if (articleOverviewID != null) {
            stmt.bindLong(6, articleOverviewID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Articles readEntity(Cursor cursor, int offset) {
        Articles entity = new Articles(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // externalId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // json
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // downloadDate
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // articleOverviewID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Articles entity, int offset) {
        // Overwrites every field, nulls included, so nothing from the entity's earlier state
        // survives a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExternalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDownloadDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setArticleOverviewID(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Articles entity, long rowId) {
        // Stores the SQLite row id, which equals _id here, so later updates and deletes of this
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Articles entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "articlesList" to-many relationship of ArticleOverview. */
    public List<Articles> _queryArticleOverview_ArticlesList(Long articleOverviewID) {
        synchronized (this) {
            // The WHERE clause is built once with a placeholder null parameter; each call replaces
            // parameter 0 with the real id.
            if (articleOverview_ArticlesListQuery == null) {
                QueryBuilder<Articles> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ArticleOverviewID.eq(null));
                articleOverview_ArticlesListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setParameter
        // here does not race with calls on other threads; a null articleOverviewID matches no
        // rows, since SQL equality with NULL is never true.
        Query<Articles> query = articleOverview_ArticlesListQuery.forCurrentThread();
        query.setParameter(0, articleOverviewID);
        return query.list();
    }

}
