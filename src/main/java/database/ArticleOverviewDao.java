/*
 * Maps ArticleOverview objects to the ARTICLE_OVERVIEW table through greenDAO, storing the JSON as
 * a BLOB and the download date as an INTEGER of epoch milliseconds. Every column except the key
 * may be null, and bindValues and readEntity check each one. The DAO also keeps the DaoSession and
 * hands it to each entity it attaches. ArticleOverview.getArticlesList needs that session to query
 * ArticlesDao for the related articles and throws when the session is missing.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ARTICLE_OVERVIEW.
 */
public class ArticleOverviewDao extends AbstractDao<ArticleOverview, Long> {

    public static final String TABLENAME = "ARTICLE_OVERVIEW";

    /**
     * Properties of entity ArticleOverview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, byte[].class, "json", false, "JSON");
        public final static Property Timestamp = new Property(2, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property DownloadDate = new Property(3, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
    }

    /**
     * Stays null when the one-argument constructor is used; entities attached through such a DAO
     * then have no session, and their article list cannot be resolved.
     */
    private DaoSession daoSession;

    public ArticleOverviewDao(DaoConfig config) {
        super(config);
    }

    public ArticleOverviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the key has a constraint; JSON, TIMESTAMP and DOWNLOAD_DATE accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE_OVERVIEW' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'JSON' BLOB," + // 1: json
                "'TIMESTAMP' INTEGER," + // 2: timestamp
                "'DOWNLOAD_DATE' INTEGER);"); // 3: downloadDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE_OVERVIEW'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleOverview entity) {
        // Because the statement is reused, clearing the bindings keeps each null field from
        // inheriting the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
 
        byte[] json = entity.getJson();
        if (json != null) {
            stmt.bindBlob(2, json);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(3, timestamp);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            // Only the millisecond count is stored, so readEntity rebuilds an equal Date, and no
            // time zone is kept.
            stmt.bindLong(4, downloadDate.getTime());
        }
    }

    @Override
    protected void attachEntity(ArticleOverview entity) {
        // The base hook runs first, then the entity receives the session used by its lazy articles
        // relation.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this entity's block is the _id key; it is null for a row read without a key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ArticleOverview readEntity(Cursor cursor, int offset) {
        ArticleOverview entity = new ArticleOverview(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // json
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // downloadDate
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArticleOverview entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // The same null rules as the constructing readEntity, applied to an existing object so it
        // can be refreshed in place.
        entity.setDownloadDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ArticleOverview entity, long rowId) {
        // The new row id becomes the entity's key, so later updates and its articles query use it.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ArticleOverview entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows update calls to rewrite stored overviews, for example with a new JSON blob
        // and timestamp.
        return true;
    }

}
