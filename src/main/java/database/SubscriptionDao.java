/*
 * Maps Subscription objects to and from the SUBSCRIPTION table through greenDAO's AbstractDao
 * hooks; the table has no primary key, so each Void key method returns null. bindValues and both
 * readEntity methods address columns by position in the order given by Properties and createTable,
 * so all of them must change together. The boolean canceled flag travels as an integer, written as
 * 1 or 0 and read back as true only when it is positive. A lazily built, per-thread query lists a
 * user's subscriptions.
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
 * DAO for table SUBSCRIPTION.
 */
public class SubscriptionDao extends AbstractDao<Subscription, Void> {

    public static final String TABLENAME = "SUBSCRIPTION";

    /**
     * Properties of entity Subscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor column relative to the offset, and bindValues uses the ordinal
         * plus one.
         */
        public final static Property PriceID = new Property(0, Integer.class, "priceID", false, "PRICE_ID");
        public final static Property Quantity = new Property(1, Integer.class, "quantity", false, "QUANTITY");
        public final static Property SubscriptionID = new Property(2, Integer.class, "subscriptionID", false, "SUBSCRIPTION_ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property UserID = new Property(4, long.class, "userID", false, "USER_ID");
        public final static Property Canceled = new Property(5, Integer.class, "canceled", false, "CANCELED");
    }

    private Query<Subscription> user_SubscriptionListQuery;

    public SubscriptionDao(DaoConfig config) {
        super(config);
    }

    public SubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only USER_ID is NOT NULL; CANCELED is nullable in the schema even though bindValues
        // always writes it, and the readers turn NULL into false.
        db.execSQL("CREATE TABLE " + constraint + "'SUBSCRIPTION' (" +
                "'PRICE_ID' INTEGER," + // 0: priceID
                "'QUANTITY' INTEGER," + // 1: quantity
                "'SUBSCRIPTION_ID' INTEGER," + // 2: subscriptionID
                "'TYPE' TEXT," + // 3: type
                "'USER_ID' INTEGER NOT NULL," + // 4: userID
                "'CANCELED' INTEGER );"); // 5: canceled
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUBSCRIPTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subscription entity) {
        // Cleared so that a null priceID, quantity, subscriptionID or type leaves its parameter
        // unbound and is stored as NULL, not as a value left over from the previous row.
        stmt.clearBindings();
 
        Integer priceID = entity.getPriceID();
        if (priceID != null) {
            stmt.bindLong(1, priceID);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(2, quantity);
        }
 
        Integer subscriptionID = entity.getSubscriptionID();
        if (subscriptionID != null) {
            stmt.bindLong(3, subscriptionID);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        // userID and canceled are primitives, so both are bound on every call with no null check.
        stmt.bindLong(5, entity.getUserID());
        if( entity.isCanceled())
            stmt.bindLong(6, 1);
        else
            stmt.bindLong(6, 0);

    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so every row reports a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Subscription readEntity(Cursor cursor, int offset) {
        // The offset lets these columns be read from any position in the cursor row: with offset
        // 2, priceID comes from column 2 and canceled from column 7.
        Subscription entity = new Subscription(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // priceID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // quantity
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // subscriptionID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getLong(offset + 4), // userID
            cursor.isNull(offset + 5)? false: (cursor.getInt(offset + 5)>0) // canceled
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subscription entity, int offset) {
        // Refills an existing entity using the same column order and null handling as the
        // constructor form above.
        entity.setPriceID(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setQuantity(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubscriptionID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserID(cursor.getLong(offset + 4));
        // The flag is true only when the stored value is above zero: 1 gives true, while 0, NULL
        // or a negative value such as -1 gives false.
        entity.setCanceled(cursor.isNull(offset + 5) ? false : (cursor.getInt(offset + 5) > 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Subscription entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Subscription entity) {
        // Every entity has a null key, so stored subscriptions are reached through the user query
        // below.
        return null;
    }

    /** @inheritdoc */    
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query listing the subscriptions of the given user. */
    public List<Subscription> _queryUser_SubscriptionList(long userID) {
        // Built once under the DAO's lock; the placeholder made by eq(null) is then filled on each
        // call.
        synchronized (this) {
            if (user_SubscriptionListQuery == null) {
                QueryBuilder<Subscription> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserID.eq(null));
                user_SubscriptionListQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps one thread's userID parameter out of another thread's run of
        // the same query.
        Query<Subscription> query = user_SubscriptionListQuery.forCurrentThread();
        query.setParameter(0, userID);
        return query.list();
    }

}
