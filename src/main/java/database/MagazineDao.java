/*
 * Maps Magazine objects to rows of the MAGAZINE table through greenDAO's AbstractDao, using the
 * text MAG_ID column, the third column, as the key instead of a numeric row id. bindValues,
 * readKey and both readEntity overloads index columns in the order fixed by createTable and the
 * Properties ordinals. When built with a DaoSession, the DAO keeps it and passes it to every
 * Magazine it attaches, so each entity holds the session it came from.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MAGAZINE.
 */
public class MagazineDao extends AbstractDao<Magazine, String> {

    public static final String TABLENAME = "MAGAZINE";

    /**
     * Properties of entity Magazine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Checksum = new Property(0, Long.class, "checksum", false, "CHECKSUM");
        public final static Property GroupID = new Property(1, Integer.class, "groupID", false, "GROUP_ID");
        /**
         * The only property with the primary-key flag set; its ordinal 2 is why readKey reads
         * offset + 2.
         */
        public final static Property MagID = new Property(2, String.class, "magID", true, "MAG_ID");
        public final static Property MagXML = new Property(3, byte[].class, "magXML", false, "MAG_XML");
        public final static Property OwnerID = new Property(4, Integer.class, "ownerID", false, "OWNER_ID");
        public final static Property Pages = new Property(5, Integer.class, "pages", false, "PAGES");
        public final static Property ArticleOverviewID = new Property(6, Long.class, "articleOverviewID", false, "ARTICLE_OVERVIEW_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity passes null
     * to each entity.
     */
    private DaoSession daoSession;

    public MagazineDao(DaoConfig config) {
        super(config);
    }

    public MagazineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MAG_ID is TEXT PRIMARY KEY NOT NULL, so unlike an INTEGER PRIMARY KEY it is not the row
        // id: every Magazine must carry its own id before insert, and inserting a duplicate id
        // fails the constraint.
        db.execSQL("CREATE TABLE " + constraint + "'MAGAZINE' (" +
                "'CHECKSUM' INTEGER," + // 0: checksum
                "'GROUP_ID' INTEGER," + // 1: groupID
                "'MAG_ID' TEXT PRIMARY KEY NOT NULL ," + // 2: magID
                "'MAG_XML' BLOB," + // 3: magXML
                "'OWNER_ID' INTEGER," + // 4: ownerID
                "'PAGES' INTEGER," + // 5: pages
                "'ARTICLE_OVERVIEW_ID' INTEGER);"); // 6: articleOverviewID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAGAZINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Magazine entity) {
        // Cleared first so any nullable field skipped below is bound as NULL instead of the value
        // left by the previous magazine.
        stmt.clearBindings();
 
        Long checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindLong(1, checksum);
        }
 
        Integer groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(2, groupID);
        }
        // Bound without a null check: magID is required, and SQLiteStatement.bindString rejects a
        // null string with an exception.
        stmt.bindString(3, entity.getMagID());
 
        byte[] magXML = entity.getMagXML();
        if (magXML != null) {
            stmt.bindBlob(4, magXML);
        }
 
        Integer ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindLong(5, ownerID);
        }
 
        Integer pages = entity.getPages();
        if (pages != null) {
            stmt.bindLong(6, pages);
        }
 
        Long articleOverviewID = entity.getArticleOverviewID();
        if (articleOverviewID != null) {
            stmt.bindLong(7, articleOverviewID);
        }
    }

    @Override
    protected void attachEntity(Magazine entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No null check, since the NOT NULL key column always holds a value; offset + 2 is MAG_ID
        // within this entity's block of columns.
        return cursor.getString(offset + 2);
    }

    /** @inheritdoc */
    @Override
    public Magazine readEntity(Cursor cursor, int offset) {
        // magID is read directly, while every other column is null-checked so a NULL there becomes
        // a null field.
        Magazine entity = new Magazine(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // checksum
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // groupID
            cursor.getString(offset + 2), // magID
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // magXML
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ownerID
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // pages
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // articleOverviewID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Magazine entity, int offset) {
        entity.setChecksum(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupID(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        // Overwrites all seven fields in place, the key included.
        entity.setMagID(cursor.getString(offset + 2));
        entity.setMagXML(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setOwnerID(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPages(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setArticleOverviewID(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Magazine entity, long rowId) {
        // The key is the text MAG_ID, not the SQLite row id, so rowId is ignored and the entity's
        // own id is returned unchanged.
        return entity.getMagID();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Magazine entity) {
        if(entity != null) {
            return entity.getMagID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
