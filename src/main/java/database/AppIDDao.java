/*
 * Maps AppID objects to the APP_ID table through greenDAO. Properties, createTable, bindValues and
 * readEntity all use the same column order: key, app id, user id. Inserting an entity whose id is
 * null lets SQLite choose the row id, which updateKeyAfterInsert then stores back in the entity.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table APP_ID.
 */
public class AppIDDao extends AbstractDao<AppID, Long> {

    public static final String TABLENAME = "APP_ID";

    /**
     * Properties of entity AppID.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the createTable column order, the 1-based bind positions
         * (ordinal plus one) and the cursor reads at offset plus ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppID = new Property(1, String.class, "appID", false, "APP_ID");
        public final static Property UserID = new Property(2, long.class, "userID", false, "USER_ID");
    }

    public AppIDDao(DaoConfig config) {
        super(config);
    }

    public AppIDDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists a second call does nothing; without it, creating an existing table
        // throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'APP_ID' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'APP_ID' TEXT," + // 1: appID
                "'USER_ID' INTEGER NOT NULL );"); // 2: userID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APP_ID'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppID entity) {
        // The statement is reused, so clearing first makes every skipped null field bind as SQL
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so the INTEGER PRIMARY KEY column receives a new
            // row id.
            stmt.bindLong(1, id);
        }
 
        String appID = entity.getAppID();
        if (appID != null) {
            stmt.bindString(2, appID);
        }
        stmt.bindLong(3, entity.getUserID());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which need not be 0 when the
        // query returns more columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AppID readEntity(Cursor cursor, int offset) {
        AppID entity = new AppID(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appID
            cursor.getLong(offset + 2) // userID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppID entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserID(cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppID entity, long rowId) {
        // The row id from the insert becomes the entity's key, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AppID entity) {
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

}
