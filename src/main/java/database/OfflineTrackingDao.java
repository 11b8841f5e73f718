/*
 * Maps OfflineTracking objects to and from the OFFLINE_TRACKING SQLite table as hooks of
 * greenDAO's AbstractDao. Statement slots 1 to 6 in bindValues and cursor columns offset+0 to
 * offset+5 in both readEntity methods follow the ordinals in Properties, so a column change must
 * touch all of them. Every column is nullable, so every field is null-checked both when writing
 * and when reading. The row id is the key, and a lookup by magazine id is built once and reused.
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
 * DAO for table OFFLINE_TRACKING.
 */
public class OfflineTrackingDao extends AbstractDao<OfflineTracking, Long> {

    public static final String TABLENAME = "OFFLINE_TRACKING";

    /**
     * Properties of entity OfflineTracking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the CREATE TABLE column order and the cursor offsets used
         * below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(2, String.class, "magID", false, "MAG_ID");
        public final static Property Event = new Property(3, String.class, "event", false, "EVENT");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        public final static Property Properties = new Property(5, String.class, "properties", false, "PROPERTIES");
    }

    /**
     * Built lazily on first use and then shared; creation happens under the lock on this DAO.
     */
    private Query<OfflineTracking> magazine_OfflineTrackingListQuery;

    public OfflineTrackingDao(DaoConfig config) {
        super(config);
    }

    public OfflineTrackingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column but _id has a constraint, so any field may be stored as NULL; DATE is INTEGER
        // holding epoch milliseconds, and _id INTEGER PRIMARY KEY aliases the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'OFFLINE_TRACKING' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userID
                "'MAG_ID' TEXT," + // 2: magID
                "'EVENT' TEXT," + // 3: event
                "'DATE' INTEGER," + // 4: date
                "'PROPERTIES' TEXT);"); // 5: properties
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OFFLINE_TRACKING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OfflineTracking entity) {
        // Resets every slot to NULL first, so each null field below is simply left unbound and
        // stored as NULL instead of reusing the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
 
        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(3, magID);
        }
 
        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(4, event);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds: a date 5000 ms past the epoch binds the integer 5000.
            stmt.bindLong(5, date.getTime());
        }
 
        String properties = entity.getProperties();
        if (properties != null) {
            stmt.bindString(6, properties);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read at
        // offset+0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public OfflineTracking readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL cell becomes a null field instead of 0
        // or a Date at the epoch.
        OfflineTracking entity = new OfflineTracking(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // magID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // event
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // properties
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OfflineTracking entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMagID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEvent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setProperties(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OfflineTracking entity, long rowId) {
        // The rowid returned by the insert equals _id, so it becomes the entity's key and is
        // written back to the object.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(OfflineTracking entity) {
        // A null entity gives a null key instead of throwing.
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

    /** Internal query to resolve the "offlineTrackingList" to-many relationship of Magazine. */
    public List<OfflineTracking> _queryMagazine_OfflineTrackingList(String magID) {
        synchronized (this) {
            if (magazine_OfflineTrackingListQuery == null) {
                QueryBuilder<OfflineTracking> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; every call replaces it with the magazine id
                // it is asked for.
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_OfflineTrackingListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own instance of the shared query, so setting parameter 0 here is
        // not seen by other threads.
        Query<OfflineTracking> query = magazine_OfflineTrackingListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
