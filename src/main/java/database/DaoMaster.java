/*
 * Ties the schema together for greenDAO: it creates or drops the tables of all nineteen DAOs,
 * registers each DAO class when built over an open database, and starts DaoSession objects that
 * share the collected DAO configurations. SCHEMA_VERSION is what SQLiteOpenHelper compares with
 * the stored database version, so onCreate runs for a new file and onUpgrade when the number is
 * raised. OpenHelper leaves onUpgrade to subclasses, and DevOpenHelper implements it by dropping
 * every table and recreating the schema.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenratra.keosklib.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and AbstractDaoMaster; raising it makes an existing database go
     * through onUpgrade on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws on the first of these tables that already exists,
        // and the calls after it do not run.
        UserDao.createTable(db, ifNotExists);
        AppIDDao.createTable(db, ifNotExists);
        ArticleOverviewDao.createTable(db, ifNotExists);
        ArticlesDao.createTable(db, ifNotExists);
        MagazineDao.createTable(db, ifNotExists);
        MagazineCoverAttributesDao.createTable(db, ifNotExists);
        PurchaseDao.createTable(db, ifNotExists);
        SubscriptionDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);
        CategoryXMLDao.createTable(db, ifNotExists);
        MagListXMLDao.createTable(db, ifNotExists);
        RatingDao.createTable(db, ifNotExists);
        ImportDao.createTable(db, ifNotExists);
        ViewedDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        TempDao.createTable(db, ifNotExists);
        MagazineViewedDao.createTable(db, ifNotExists);
        OfflineTrackingDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the first missing table makes execSQL throw and the remaining
        // tables are not dropped.
        UserDao.dropTable(db, ifExists);
        AppIDDao.dropTable(db, ifExists);
        ArticleOverviewDao.dropTable(db, ifExists);
        ArticlesDao.dropTable(db, ifExists);
        MagazineDao.dropTable(db, ifExists);
        MagazineCoverAttributesDao.dropTable(db, ifExists);
        PurchaseDao.dropTable(db, ifExists);
        SubscriptionDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
        BookmarkDao.dropTable(db, ifExists);
        CategoryXMLDao.dropTable(db, ifExists);
        MagListXMLDao.dropTable(db, ifExists);
        RatingDao.dropTable(db, ifExists);
        ImportDao.dropTable(db, ifExists);
        ViewedDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
        TempDao.dropTable(db, ifExists);
        MagazineViewedDao.dropTable(db, ifExists);
        OfflineTrackingDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because onUpgrade is not implemented here; a concrete helper must decide how to
     * move between schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because SQLiteOpenHelper calls onCreate only when the database
            // version is 0, that is for a newly created file.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table and its data is discarded before onCreate rebuilds the schema; ifExists
            // true keeps a table absent in the old version from causing an error.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig for one DAO and puts it into daoConfigMap, which
        // newSession hands to every DaoSession.
        registerDaoClass(UserDao.class);
        registerDaoClass(AppIDDao.class);
        registerDaoClass(ArticleOverviewDao.class);
        registerDaoClass(ArticlesDao.class);
        registerDaoClass(MagazineDao.class);
        registerDaoClass(MagazineCoverAttributesDao.class);
        registerDaoClass(PurchaseDao.class);
        registerDaoClass(SubscriptionDao.class);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(CategoryXMLDao.class);
        registerDaoClass(MagListXMLDao.class);
        registerDaoClass(RatingDao.class);
        registerDaoClass(ImportDao.class);
        registerDaoClass(ViewedDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(TempDao.class);
        registerDaoClass(MagazineViewedDao.class);
        registerDaoClass(OfflineTrackingDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per key within the session, so loading the same row twice
        // yields the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
