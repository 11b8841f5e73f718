/*
 * Maps MagazineViewed objects to and from the MAGAZINE_VIEWED SQLite table as hooks of greenDAO's
 * AbstractDao, which calls them when it inserts, loads and updates rows. Properties fixes the
 * column order: bindValues fills statement slots 1 to 4, and both readEntity methods read cursor
 * columns offset+0 to offset+3 in that same order, so all three must change together. The row id
 * is the key, and a lookup by magazine id is built once and reused by every caller.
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
 * DAO for table MAGAZINE_VIEWED.
 */
public class MagazineViewedDao extends AbstractDao<MagazineViewed, Long> {

    public static final String TABLENAME = "MAGAZINE_VIEWED";

    /**
     * Properties of entity MagazineViewed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the CREATE TABLE column order and the cursor offsets used
         * below; only _id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MagID = new Property(1, String.class, "magID", false, "MAG_ID");
        public final static Property MagDate = new Property(2, java.util.Date.class, "magDate", false, "MAG_DATE");
        public final static Property UserID = new Property(3, long.class, "userID", false, "USER_ID");
    }

    /**
     * Built lazily on first use, then shared; creation is guarded by the lock on this DAO.
     */
    private Query<MagazineViewed> magazine_MagazineViewedListQuery;

    public MagazineViewedDao(DaoConfig config) {
        super(config);
    }

    public MagazineViewedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MAG_DATE is INTEGER because dates are kept as epoch milliseconds; _id INTEGER PRIMARY
        // KEY makes that column the SQLite rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "'MAGAZINE_VIEWED' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MAG_ID' TEXT," + // 1: magID
                "'MAG_DATE' INTEGER," + // 2: magDate
                "'USER_ID' INTEGER NOT NULL );"); // 3: userID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAGAZINE_VIEWED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MagazineViewed entity) {
        // Clearing first resets every slot to NULL, so a null field just skips its bind and is
        // stored as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(2, magID);
        }
 
        java.util.Date magDate = entity.getMagDate();
        if (magDate != null) {
            // A date 1000 ms past the epoch is stored as the integer 1000; readEntity rebuilds it
            // with new Date(1000).
            stmt.bindLong(3, magDate.getTime());
        }
        stmt.bindLong(4, entity.getUserID());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MagazineViewed readEntity(Cursor cursor, int offset) {
        MagazineViewed entity = new MagazineViewed(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // magID
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // magDate
            cursor.getLong(offset + 3) // userID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MagazineViewed entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMagID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMagDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setUserID(cursor.getLong(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MagazineViewed entity, long rowId) {
        // Because _id aliases the rowid, the rowid SQLite returns on insert is the entity's key,
        // and it is written back so the object can be updated or deleted by key later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MagazineViewed entity) {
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

    /** Internal query to resolve the "magazineViewedList" to-many relationship of Magazine. */
    public List<MagazineViewed> _queryMagazine_MagazineViewedList(String magID) {
        synchronized (this) {
            if (magazine_MagazineViewedListQuery == null) {
                QueryBuilder<MagazineViewed> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call fills it with the wanted magazine
                // id.
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_MagazineViewedListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread yields this thread's own instance, so setting the parameter here does
        // not clash with other threads using the shared query.
        Query<MagazineViewed> query = magazine_MagazineViewedListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
