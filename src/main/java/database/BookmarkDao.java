/*
 * Maps Bookmark objects to rows of the BOOKMARK table via greenDAO's AbstractDao, with the Long
 * _id column as key. The column order set in createTable is repeated by the Properties ordinals,
 * by the 1-based bind positions in bindValues and by the cursor offsets in readKey and both
 * readEntity overloads, so adding or moving a column means editing all of them in step.
 * _queryMagazine_BookmarkList lists the bookmarks whose MAG_ID equals a given text id, reusing one
 * lazily built query.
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
 * DAO for table BOOKMARK.
 */
public class BookmarkDao extends AbstractDao<Bookmark, Long> {

    public static final String TABLENAME = "BOOKMARK";

    /**
     * Properties of entity Bookmark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's index in createTable and in cursor reads; the bind position
         * in bindValues is the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CREATION = new Property(1, Long.class, "creation", false, "CREATION");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Page = new Property(3, Integer.class, "page", false, "PAGE");
        public final static Property MagID = new Property(4, String.class, "magID", false, "MAG_ID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property ArticleId = new Property(6, String.class, "articleId", false, "ARTICLE_ID");
    }

    /**
     * Cached query for _queryMagazine_BookmarkList; null until the first call builds it under the
     * lock on this DAO.
     */
    private Query<Bookmark> magazine_BookmarkListQuery;

    public BookmarkDao(DaoConfig config) {
        super(config);
    }

    public BookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's row id, so a Bookmark inserted with a null
        // id is numbered by SQLite and updateKeyAfterInsert copies that number back.
        db.execSQL("CREATE TABLE " + constraint + "'BOOKMARK' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATION' INTEGER," + // 1: creation
                "'NAME' TEXT," + // 2: name
                "'PAGE' INTEGER," + // 3: page
                "'MAG_ID' TEXT," + // 4: magID
                "'TYPE' TEXT," + // 5: type
                "'ARTICLE_ID' TEXT);"); // 6: articleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOKMARK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Bookmark entity) {
        // Clearing matters because the statement is reused: a null field below is skipped, and
        // without the clear it would keep the previous bookmark's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long creation = entity.getCreation();
        if (creation != null) {
            stmt.bindLong(2, creation);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer page = entity.getPage();
        if (page != null) {
            // The Integer page is widened to long for binding, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(4, page);
        }
 
        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(5, magID);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindString(7, articleId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset, the cursor column where this entity's block starts; a NULL there
        // yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Bookmark readEntity(Cursor cursor, int offset) {
        // Builds a fresh Bookmark; every column is null-checked first, so a NULL column gives a
        // null field rather than whatever the cursor getter returns for NULL.
        Bookmark entity = new Bookmark(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // creation
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // page
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // magID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // articleId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Bookmark entity, int offset) {
        // Refills an existing instance in place, overwriting all seven fields, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreation(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPage(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMagID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArticleId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        // Copies the new row id into the entity, so later updates and deletes of this object
        // address the row just written.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Bookmark entity) {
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

    /** Internal query to resolve the "bookmarkList" to-many relationship of Magazine. */
    public List<Bookmark> _queryMagazine_BookmarkList(String magID) {
        synchronized (this) {
            // Checked inside the lock, so only the first caller builds the query; eq(null) is a
            // placeholder that setParameter fills on each call.
            if (magazine_BookmarkListQuery == null) {
                QueryBuilder<Bookmark> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_BookmarkListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting parameter 0 cannot
        // clash with another thread; a null magID matches no rows because SQL equality with NULL
        // is never true.
        Query<Bookmark> query = magazine_BookmarkListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
