/*
 * Maps Viewed objects to and from the VIEWED SQLite table as hooks of greenDAO's AbstractDao, with
 * Void as the key type because the entity has no id. Both columns are NOT NULL and are written and
 * read without null checks, in the ordinal order set by Properties. Key lookups all yield null, so
 * rows can only be reached through queries such as the lookup by magazine id, which is built once
 * and reused.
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
 * DAO for table VIEWED.
 */
public class ViewedDao extends AbstractDao<Viewed, Void> {

    public static final String TABLENAME = "VIEWED";

    /**
     * Properties of entity Viewed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the CREATE TABLE order and the cursor offsets below; neither
         * property is a primary key.
         */
        public final static Property UserID = new Property(0, long.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(1, String.class, "magID", false, "MAG_ID");
    }

    private Query<Viewed> magazine_ViewedListQuery;

    public ViewedDao(DaoConfig config) {
        super(config);
    }

    public ViewedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No primary key column is declared; both columns are NOT NULL, so every row holds a user
        // id and a magazine id.
        db.execSQL("CREATE TABLE " + constraint + "'VIEWED' (" +
                "'USER_ID' INTEGER NOT NULL ," + // 0: userID
                "'MAG_ID' TEXT NOT NULL );"); // 1: magID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIEWED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Viewed entity) {
        // Both slots are always bound; magID must be non-null, since Android's bindString rejects
        // null and the column is NOT NULL anyway.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserID());
        stmt.bindString(2, entity.getMagID());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the key is always null.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Viewed readEntity(Cursor cursor, int offset) {
        // No null checks are needed because both columns are declared NOT NULL.
        Viewed entity = new Viewed(
            cursor.getLong(offset + 0), // userID
            cursor.getString(offset + 1) // magID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Viewed entity, int offset) {
        entity.setUserID(cursor.getLong(offset + 0));
        entity.setMagID(cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Viewed entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Viewed entity) {
        // Always null, so greenDAO cannot find, update or delete a Viewed by key.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "viewedList" to-many relationship of Magazine. */
    public List<Viewed> _queryMagazine_ViewedList(String magID) {
        synchronized (this) {
            if (magazine_ViewedListQuery == null) {
                QueryBuilder<Viewed> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call fills it with the wanted magazine
                // id.
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_ViewedListQuery = queryBuilder.build();
            }
        }
        // Gives this thread its own instance of the shared query, so the parameter set below stays
        // local to this thread.
        Query<Viewed> query = magazine_ViewedListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
