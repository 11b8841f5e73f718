/*
 * Maps Temp objects to and from the TEMP table, whose three columns are all nullable and which has
 * no primary key, so each Void key method returns null. bindValues clears the statement and then
 * binds only the non-null fields, and both readEntity methods turn NULL columns back into null
 * fields. As a result, any field can be stored as null and read back as null.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TEMP.
 */
public class TempDao extends AbstractDao<Temp, Void> {

    public static final String TABLENAME = "TEMP";

    /**
     * Properties of entity Temp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor columns relative to the offset, and bindValues uses the ordinal plus
         * one, so MagID is parameter 1 and Size is parameter 3.
         */
        public final static Property MagID = new Property(0, String.class, "magID", false, "MAG_ID");
        public final static Property OwnerID = new Property(1, Integer.class, "ownerID", false, "OWNER_ID");
        public final static Property Size = new Property(2, Integer.class, "size", false, "SIZE");
    }


    public TempDao(DaoConfig config) {
        super(config);
    }

    public TempDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL or a key, so a row of three NULLs and duplicate rows are both
        // accepted.
        db.execSQL("CREATE TABLE " + constraint + "'TEMP' (" +
                "'MAG_ID' TEXT," + // 0: magID
                "'OWNER_ID' INTEGER," + // 1: ownerID
                "'SIZE' INTEGER);"); // 2: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Temp entity) {
        // Clearing is needed because a null field is left unbound, and otherwise a reused
        // statement would keep the previous row's value for that parameter.
        stmt.clearBindings();
 
        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(1, magID);
        }
 
        Integer ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindLong(2, ownerID);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            // size is a Long, bound as an SQLite INTEGER and read back with getLong, so values
            // beyond the int range are kept.
            stmt.bindLong(3, size);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Temp readEntity(Cursor cursor, int offset) {
        // With offset 0, magID, ownerID and size come from columns 0, 1 and 2, and each is null
        // when its column is NULL.
        Temp entity = new Temp(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // magID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // ownerID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Temp entity, int offset) {
        entity.setMagID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOwnerID(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Temp entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Temp entity) {
        // No key column exists, so every entity reports a null key.
        return null;
    }

    /** @inheritdoc */    
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
