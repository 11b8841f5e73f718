/*
 * Maps Favorite objects, each a userID and magID pair, to rows of the FAVORITE table, which has no
 * key column and no nullable column. bindValues and the two readEntity methods move both values in
 * column order between statement or cursor and object. The two list methods return the rows
 * matching one userID or one magID.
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
 * DAO for table FAVORITE.
*/
public class FavoriteDao extends AbstractDao<Favorite, Void> {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UserID = new Property(0, long.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(1, String.class, "magID", false, "MAG_ID");
    }

    private Query<Favorite> user_FavoriteListQuery;
    private Query<Favorite> magazine_FavoriteListQuery;

    public FavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists is a no-op rather than an SQL
        // error; ifExists in dropTable does the same for a missing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE' (" + //
                "'USER_ID' INTEGER NOT NULL ," + // 0: userID
                "'MAG_ID' TEXT NOT NULL );"); // 1: magID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Favorite entity) {
        // Both values are bound every time, so clearing only resets the reused statement. A null
        // magID would be rejected by bindString, matching the NOT NULL column.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserID());
        stmt.bindString(2, entity.getMagID());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Offsets are relative to offset, so the same code reads a Favorite whether its columns
        // start the cursor row or follow another entity's columns.
        Favorite entity = new Favorite( //
            cursor.getLong(offset + 0), // userID
            cursor.getString(offset + 1) // magID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        entity.setUserID(cursor.getLong(offset + 0));
        entity.setMagID(cursor.getString(offset + 1));
     }
    
    @Override
    protected Void updateKeyAfterInsert(Favorite entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(Favorite entity) {
        // Returning null leaves no key to identify a single Favorite; rows are reached through
        // queries such as the two below.
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "favoriteList" to-many relationship of User. */
    public List<Favorite> _queryUser_FavoriteList(long userID) {
        // The query is built lazily, once, under the DAO's monitor. The null in eq(null) is only a
        // placeholder, replaced on each call through setParameter.
        synchronized (this) {
            if (user_FavoriteListQuery == null) {
                QueryBuilder<Favorite> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserID.eq(null));
                user_FavoriteListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own query copy, so one caller's parameter cannot leak into
        // another's results. For userID 5 the result is every FAVORITE row with USER_ID 5.
        Query<Favorite> query = user_FavoriteListQuery.forCurrentThread();
        query.setParameter(0, userID);
        return query.list();
    }

    /** Internal query to resolve the "favoriteList" to-many relationship of Magazine. */
    public List<Favorite> _queryMagazine_FavoriteList(String magID) {
        synchronized (this) {
            if (magazine_FavoriteListQuery == null) {
                QueryBuilder<Favorite> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_FavoriteListQuery = queryBuilder.build();
            }
        }
        Query<Favorite> query = magazine_FavoriteListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
