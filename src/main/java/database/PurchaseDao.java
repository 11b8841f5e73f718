/*
 * Maps Purchase objects to and from the PURCHASE table through greenDAO's AbstractDao hooks.
 * createTable and dropTable issue the DDL, bindValues writes entity fields into a prepared
 * statement, and the two readEntity methods and readKey read them back from a cursor starting at a
 * given column offset. All of these address columns by position, so the order in Properties, the
 * DDL and the bind and read indexes must stay aligned. The long _id key is copied into the entity
 * after insert. Two lazily built queries list purchases by user or by magazine ID.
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
 * DAO for table PURCHASE.
 */
public class PurchaseDao extends AbstractDao<Purchase, Long> {

    public static final String TABLENAME = "PURCHASE";

    /**
     * Properties of entity Purchase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 are the cursor positions readEntity adds to its offset, and plus one
         * they are the statement indexes bindValues uses, so reordering an entry means changing
         * the DDL, bindValues and both readEntity methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalizedPrice = new Property(1, String.class, "localizedPrice", false, "LOCALIZED_PRICE");
        public final static Property Price = new Property(2, Double.class, "price", false, "PRICE");
        public final static Property PriceID = new Property(3, Integer.class, "priceID", false, "PRICE_ID");
        public final static Property Registered = new Property(4, Boolean.class, "registered", false, "REGISTERED");
        public final static Property TransID = new Property(5, String.class, "transID", false, "TRANS_ID");
        public final static Property TransReceipt = new Property(6, String.class, "transReceipt", false, "TRANS_RECEIPT");
        public final static Property UserID = new Property(7, long.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(8, String.class, "magID", false, "MAG_ID");
    }

    /**
     * Null until the matching _query method first runs, then reused for every later call.
     */
    private Query<Purchase> user_PurchaseListQuery;
    private Query<Purchase> magazine_PurchaseListQuery;

    public PurchaseDao(DaoConfig config) {
        super(config);
    }

    public PurchaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so running it against an
        // existing schema does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID and MAG_ID are NOT NULL, which is why bindValues binds them unconditionally and
        // the readers never null-check them.
        db.execSQL("CREATE TABLE " + constraint + "'PURCHASE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOCALIZED_PRICE' TEXT," + // 1: localizedPrice
                "'PRICE' REAL," + // 2: price
                "'PRICE_ID' INTEGER," + // 3: priceID
                "'REGISTERED' INTEGER," + // 4: registered
                "'TRANS_ID' TEXT," + // 5: transID
                "'TRANS_RECEIPT' TEXT," + // 6: transReceipt
                "'USER_ID' INTEGER NOT NULL ," + // 7: userID
                "'MAG_ID' TEXT NOT NULL );"); // 8: magID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PURCHASE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Purchase entity) {
        // A null field is simply left unbound and SQLite treats an unbound parameter as NULL, so
        // clearing first keeps a reused statement from writing the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so the INTEGER PRIMARY KEY column gets NULL
            // and SQLite assigns a new rowid.
            stmt.bindLong(1, id);
        }
 
        String localizedPrice = entity.getLocalizedPrice();
        if (localizedPrice != null) {
            stmt.bindString(2, localizedPrice);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(3, price);
        }
 
        Integer priceID = entity.getPriceID();
        if (priceID != null) {
            stmt.bindLong(4, priceID);
        }
 
        Boolean registered = entity.getRegistered();
        if (registered != null) {
            // true is stored as 1 and false as 0, and a null flag leaves the column NULL.
            stmt.bindLong(5, registered ? 1L: 0L);
        }
 
        String transID = entity.getTransID();
        if (transID != null) {
            stmt.bindString(6, transID);
        }
 
        String transReceipt = entity.getTransReceipt();
        if (transReceipt != null) {
            stmt.bindString(7, transReceipt);
        }
        stmt.bindLong(8, entity.getUserID());
        stmt.bindString(9, entity.getMagID());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the offset and returns null when it is NULL, so a keyless
        // row gives no key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Purchase readEntity(Cursor cursor, int offset) {
        // The offset lets this code read the entity's columns when they do not start at column 0:
        // with offset 3, the id comes from column 3 and magID from column 11.
        Purchase entity = new Purchase(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localizedPrice
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // price
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // priceID
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // registered
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // transReceipt
            cursor.getLong(offset + 7), // userID
            cursor.getString(offset + 8) // magID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Purchase entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructor form
        // above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalizedPrice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrice(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setPriceID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false and NULL gives null.
        entity.setRegistered(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setTransID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransReceipt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserID(cursor.getLong(offset + 7));
        entity.setMagID(cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Purchase entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so is SQLite's rowid, which means the row ID from the
        // insert is exactly the new key; the entity keeps it so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Purchase entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /** Internal query listing the purchases of the given user. */
    public List<Purchase> _queryUser_PurchaseList(long userID) {
        // Synchronizing on the DAO means concurrent first callers build the query only once.
        synchronized (this) {
            if (user_PurchaseListQuery == null) {
                QueryBuilder<Purchase> queryBuilder = queryBuilder();
                // eq(null) creates a placeholder whose value is supplied on each call through
                // parameter index 0.
                queryBuilder.where(Properties.UserID.eq(null));
                user_PurchaseListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so the parameter set next cannot clash
        // with another thread running the same query for a different user.
        Query<Purchase> query = user_PurchaseListQuery.forCurrentThread();
        query.setParameter(0, userID);
        return query.list();
    }

    /** Internal query listing the purchases of the given magazine. */
    public List<Purchase> _queryMagazine_PurchaseList(String magID) {
        synchronized (this) {
            if (magazine_PurchaseListQuery == null) {
                QueryBuilder<Purchase> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_PurchaseListQuery = queryBuilder.build();
            }
        }
        // Same lazy build and per-thread copy as the user query, filtered on MAG_ID.
        Query<Purchase> query = magazine_PurchaseListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
