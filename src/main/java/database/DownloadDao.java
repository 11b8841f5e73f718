/*
 * Maps Download objects to rows of the DOWNLOAD table, which pairs a userID with a magID and an
 * optional downloaded number. bindValues writes an entity into a reused statement, and readEntity
 * rebuilds one from a cursor row. The table has no key column, so the key methods return null. The
 * two list methods fetch the rows sharing one userID or one magID.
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
 * DAO for table DOWNLOAD.
*/
public class DownloadDao extends AbstractDao<Download, Void> {

    public static final String TABLENAME = "DOWNLOAD";

    /**
     * Properties of entity Download.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. It must match the column order in createTable
         * and the offsets used by readEntity, or values land in the wrong fields.
         */
        public final static Property UserID = new Property(0, long.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(1, String.class, "magID", false, "MAG_ID");
        public final static Property Downloaded = new Property(2, Long.class, "downloaded", false, "DOWNLOADED");
    }

    private Query<Download> user_DownloadListQuery;
    private Query<Download> magazine_DownloadListQuery;

    public DownloadDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOAD' (" + //
                "'USER_ID' INTEGER NOT NULL ," + // 0: userID
                "'MAG_ID' TEXT NOT NULL ," + // 1: magID
                "'DOWNLOADED' INTEGER);"); // 2: downloaded
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOAD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Download entity) {
        // The statement is reused between entities. Clearing first means a null downloaded leaves
        // slot 3 NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserID());
        // Binding indexes start at 1. magID is bound without a check because MAG_ID is NOT NULL,
        // and bindString rejects a null string.
        stmt.bindString(2, entity.getMagID());
 
        Long downloaded = entity.getDownloaded();
        if (downloaded != null) {
            stmt.bindLong(3, downloaded);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is no key to read; getKey and updateKeyAfterInsert
        // below likewise return null.
        return null;
    }    

    @Override
    public Download readEntity(Cursor cursor, int offset) {
        // Reads columns relative to offset; the isNull test is needed because getLong cannot
        // return null. For the row (7, 'm1', NULL) this builds Download(7, 'm1', null).
        Download entity = new Download( //
            cursor.getLong(offset + 0), // userID
            cursor.getString(offset + 1), // magID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // downloaded
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Download entity, int offset) {
        entity.setUserID(cursor.getLong(offset + 0));
        entity.setMagID(cursor.getString(offset + 1));
        entity.setDownloaded(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected Void updateKeyAfterInsert(Download entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(Download entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "downloadList" to-many relationship of User. */
    public List<Download> _queryUser_DownloadList(long userID) {
        // The query is built only once, under the DAO's lock so two threads can't both build it.
        // eq(null) leaves a placeholder that setParameter fills on each call.
        synchronized (this) {
            if (user_DownloadListQuery == null) {
                QueryBuilder<Download> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserID.eq(null));
                user_DownloadListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb a concurrent call. With userID 42 the result is every DOWNLOAD row whose USER_ID
        // is 42, or an empty list.
        Query<Download> query = user_DownloadListQuery.forCurrentThread();
        query.setParameter(0, userID);
        return query.list();
    }

    /** Internal query to resolve the "downloadList" to-many relationship of Magazine. */
    public List<Download> _queryMagazine_DownloadList(String magID) {
        synchronized (this) {
            if (magazine_DownloadListQuery == null) {
                QueryBuilder<Download> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_DownloadListQuery = queryBuilder.build();
            }
        }
        Query<Download> query = magazine_DownloadListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
