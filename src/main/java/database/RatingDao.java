/*
 * Maps Rating rows, made of a rating, a user ID and a magazine ID, to and from the RATING table
 * using the same greenDAO hooks. The table has no primary key, so the key type is Void: readKey,
 * getKey and updateKeyAfterInsert all return null, and the insert's row ID is not kept on the
 * entity. Two lazily built queries list ratings by user or by magazine ID.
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
 * DAO for table RATING.
 */
public class RatingDao extends AbstractDao<Rating, Void> {

    public static final String TABLENAME = "RATING";

    /**
     * Properties of entity Rating.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor positions relative to the offset, and statement indexes are one
         * higher.
         */
        public final static Property Rating = new Property(0, Double.class, "rating", false, "RATING");
        public final static Property UserID = new Property(1, long.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(2, String.class, "magID", false, "MAG_ID");
    }

    private Query<Rating> user_RatingListQuery;
    private Query<Rating> magazine_RatingListQuery;

    public RatingDao(DaoConfig config) {
        super(config);
    }

    public RatingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No key or unique column is declared, so several ratings with the same user and magazine
        // are stored as separate rows.
        db.execSQL("CREATE TABLE " + constraint + "'RATING' (" +
                "'RATING' REAL," + // 0: rating
                "'USER_ID' INTEGER NOT NULL ," + // 1: userID
                "'MAG_ID' TEXT NOT NULL );"); // 2: magID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RATING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Rating entity) {
        // Cleared first so that a null rating leaves parameter 1 unbound and is stored as NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
 
        Double rating = entity.getRating();
        if (rating != null) {
            stmt.bindDouble(1, rating);
        }
        // Both columns are NOT NULL and are bound on every call, and bindString throws if magID is
        // null.
        stmt.bindLong(2, entity.getUserID());
        stmt.bindString(3, entity.getMagID());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row reports a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Rating readEntity(Cursor cursor, int offset) {
        // A NULL rating becomes a null Double, while userID and magID are read without null checks
        // because their columns are NOT NULL.
        Rating entity = new Rating(
            cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0), // rating
            cursor.getLong(offset + 1), // userID
            cursor.getString(offset + 2) // magID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Rating entity, int offset) {
        entity.setRating(cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0));
        entity.setUserID(cursor.getLong(offset + 1));
        entity.setMagID(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Rating entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Rating entity) {
        // Returns null for every entity, so stored ratings are reached through the list queries
        // below rather than by key.
        return null;
    }

    /** @inheritdoc */    
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query listing the ratings of the given user. */
    public List<Rating> _queryUser_RatingList(long userID) {
        // Built once under the DAO's lock, and each call then works on a per-thread copy, so the
        // parameter set on it is not shared between threads.
        synchronized (this) {
            if (user_RatingListQuery == null) {
                QueryBuilder<Rating> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserID.eq(null));
                user_RatingListQuery = queryBuilder.build();
            }
        }
        Query<Rating> query = user_RatingListQuery.forCurrentThread();
        query.setParameter(0, userID);
        return query.list();
    }

    /** Internal query listing the ratings of the given magazine. */
    public List<Rating> _queryMagazine_RatingList(String magID) {
        synchronized (this) {
            if (magazine_RatingListQuery == null) {
                QueryBuilder<Rating> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_RatingListQuery = queryBuilder.build();
            }
        }
        // Same lazy build and per-thread copy, filtered on MAG_ID.
        Query<Rating> query = magazine_RatingListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
