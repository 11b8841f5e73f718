/*
 * Maps MagazineCoverAttributes objects to rows of a 28-column SQLite table through greenDAO's
 * AbstractDao, with no primary key, so the key type is Void. Each column's position comes from its
 * Property ordinal: createTable lists the columns in that order, bindValues writes ordinal N to
 * statement parameter N+1, and both readEntity methods read cursor column offset+N, so all three
 * must change together. Null fields pass through as SQL NULL in both directions, except MAG_ID,
 * which is NOT NULL. Booleans are stored as 0/1 integers. A lazily built, cached query returns
 * every row with a given MAG_ID for a Magazine's to-many relationship.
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
 * DAO for table MAGAZINE_COVER_ATTRIBUTES.
*/
public class MagazineCoverAttributesDao extends AbstractDao<MagazineCoverAttributes, Void> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL, since those
     * statements spell the name out rather than using this constant.
     */
    public static final String TABLENAME = "MAGAZINE_COVER_ATTRIBUTES";

    /**
     * Properties of entity MagazineCoverAttributes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes (ordinal, Java type, entity property name, primary-key flag, column
         * name); the ordinal is the column's zero-based position in the table and cursor. No
         * property sets the primary-key flag, which matches the Void key type.
         */
        public final static Property Audio = new Property(0, Integer.class, "audio", false, "AUDIO");
        public final static Property Bytes = new Property(1, Integer.class, "bytes", false, "BYTES");
        public final static Property Details = new Property(2, String.class, "details", false, "DETAILS");
        public final static Property Downloads = new Property(3, Integer.class, "downloads", false, "DOWNLOADS");
        public final static Property Galleries = new Property(4, Integer.class, "galleries", false, "GALLERIES");
        public final static Property GroupID = new Property(5, Integer.class, "groupID", false, "GROUP_ID");
        /**
         * Boolean properties map to INTEGER columns; the DAO writes 1 or 0 and reads any nonzero
         * value back as true.
         */
        public final static Property HasEarlierIssues = new Property(6, Boolean.class, "hasEarlierIssues", false, "HAS_EARLIER_ISSUES");
        public final static Property HasIndex = new Property(7, Boolean.class, "hasIndex", false, "HAS_INDEX");
        public final static Property ForSale = new Property(8, Boolean.class, "forSale", false, "FOR_SALE");
        public final static Property Links = new Property(9, Integer.class, "links", false, "LINKS");
        /**
         * The only property backed by a NOT NULL column, and the column used by the Magazine
         * relationship query below.
         */
        public final static Property MagID = new Property(10, String.class, "magID", false, "MAG_ID");
        public final static Property OwnerID = new Property(11, Integer.class, "ownerID", false, "OWNER_ID");
        public final static Property Pages = new Property(12, Integer.class, "pages", false, "PAGES");
        /**
         * Stored as a 64-bit INTEGER and read back with getLong, so the full long range survives
         * the round trip.
         */
        public final static Property PublishTimestamp = new Property(13, Long.class, "publishTimestamp", false, "PUBLISH_TIMESTAMP");
        public final static Property Title = new Property(14, String.class, "title", false, "TITLE");
        public final static Property Videos = new Property(15, Integer.class, "videos", false, "VIDEOS");
        public final static Property XsmallCoverUrl = new Property(16, String.class, "xsmallCoverUrl", false, "XSMALL_COVER_URL");
        public final static Property SmallCoverUrl = new Property(17, String.class, "smallCoverUrl", false, "SMALL_COVER_URL");
        public final static Property MediumCoverUrl = new Property(18, String.class, "mediumCoverUrl", false, "MEDIUM_COVER_URL");
        public final static Property LargeCoverUrl = new Property(19, String.class, "largeCoverUrl", false, "LARGE_COVER_URL");
        public final static Property XlargeCoverUrl = new Property(20, String.class, "xlargeCoverUrl", false, "XLARGE_COVER_URL");
        public final static Property MagExtID = new Property(21, String.class, "magExtID", false, "MAG_EXT_ID");
        public final static Property GroupExternalId = new Property(22, String.class, "groupExternalId", false, "GROUP_EXTERNAL_ID");
        public final static Property HasArticles = new Property(23, Boolean.class, "hasArticles", false, "HAS_ARTICLES");
        public final static Property ArticleCount = new Property(24, Integer.class, "articleCount", false, "ARTICLE_COUNT");
        public final static Property UpdateTimestamp = new Property(25, Long.class, "updateTimestamp", false, "UPDATE_TIMESTAMP");
        public final static Property ShareUrl = new Property(26, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property Purchased = new Property(27, Boolean.class, "purchased", false, "PURCHASED");
    }

    /**
     * Built on the first relationship lookup and reused afterwards; guarded by synchronized(this)
     * while it is being created.
     */
    private Query<MagazineCoverAttributes> magazine_MagazineCoverAttributesListQuery;

    /**
     * Builds the DAO without a session.
     */
    public MagazineCoverAttributesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with the DaoSession that created it, handing both to the superclass.
     */
    public MagazineCoverAttributesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS
        // 'MAGAZINE_COVER_ATTRIBUTES' (...)", so calling it on an existing table is a no-op
        // instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, because inserts bind by position and
        // reads use offset+ordinal. MAG_ID is the only NOT NULL column, and no column is declared
        // PRIMARY KEY.
        db.execSQL("CREATE TABLE " + constraint + "'MAGAZINE_COVER_ATTRIBUTES' (" + //
                "'AUDIO' INTEGER," + // 0: audio
                "'BYTES' INTEGER," + // 1: bytes
                "'DETAILS' TEXT," + // 2: details
                "'DOWNLOADS' INTEGER," + // 3: downloads
                "'GALLERIES' INTEGER," + // 4: galleries
                "'GROUP_ID' INTEGER," + // 5: groupID
                "'HAS_EARLIER_ISSUES' INTEGER," + // 6: hasEarlierIssues
                "'HAS_INDEX' INTEGER," + // 7: hasIndex
                "'FOR_SALE' INTEGER," + // 8: forSale
                "'LINKS' INTEGER," + // 9: links
                "'MAG_ID' TEXT NOT NULL ," + // 10: magID
                "'OWNER_ID' INTEGER," + // 11: ownerID
                "'PAGES' INTEGER," + // 12: pages
                "'PUBLISH_TIMESTAMP' INTEGER," + // 13: publishTimestamp
                "'TITLE' TEXT," + // 14: title
                "'VIDEOS' INTEGER," + // 15: videos
                "'XSMALL_COVER_URL' TEXT," + // 16: xsmallCoverUrl
                "'SMALL_COVER_URL' TEXT," + // 17: smallCoverUrl
                "'MEDIUM_COVER_URL' TEXT," + // 18: mediumCoverUrl
                "'LARGE_COVER_URL' TEXT," + // 19: largeCoverUrl
                "'XLARGE_COVER_URL' TEXT," + // 20: xlargeCoverUrl
                "'MAG_EXT_ID' TEXT," + // 21: magExtID
                "'GROUP_EXTERNAL_ID' TEXT," + // 22: groupExternalId
                "'HAS_ARTICLES' INTEGER," + // 23: hasArticles
                "'ARTICLE_COUNT' INTEGER," + // 24: articleCount
                "'UPDATE_TIMESTAMP' INTEGER," + // 25: updateTimestamp
                "'SHARE_URL' TEXT," + // 26: shareUrl
                "'PURCHASED' INTEGER);"); // 27: purchased
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAGAZINE_COVER_ATTRIBUTES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MagazineCoverAttributes entity) {
        // The statement is reused across entities, and SQLite keeps bindings between executions. A
        // field skipped below because it is null would otherwise keep the previous entity's value;
        // after clearing, an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        // Parameters are 1-based, so the value for ordinal N goes to index N+1: audio (ordinal 0)
        // binds to 1, purchased (ordinal 27) binds to 28.
        Integer audio = entity.getAudio();
        if (audio != null) {
            stmt.bindLong(1, audio);
        }
 
        Long bytes = entity.getBytes();
        if (bytes != null) {
            stmt.bindLong(2, bytes);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(3, details);
        }
 
        Integer downloads = entity.getDownloads();
        if (downloads != null) {
            stmt.bindLong(4, downloads);
        }
 
        Integer galleries = entity.getGalleries();
        if (galleries != null) {
            stmt.bindLong(5, galleries);
        }
 
        Integer groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(6, groupID);
        }
 
        Boolean hasEarlierIssues = entity.getHasEarlierIssues();
        if (hasEarlierIssues != null) {
            // Boolean to integer: true binds 1, false binds 0, and null is left unbound and stored
            // as NULL. This keeps three states in the column.
            stmt.bindLong(7, hasEarlierIssues ? 1l : 0l);
        }
 
        Boolean hasIndex = entity.getHasIndex();
        if (hasIndex != null) {
            stmt.bindLong(8, hasIndex ? 1L: 0L);
        }
 
        Boolean forSale = entity.getForSale();
        if (forSale != null) {
            stmt.bindLong(9, forSale ? 1L: 0L);
        }
 
        Integer links = entity.getLinks();
        if (links != null) {
            stmt.bindLong(10, links);
        }
 
        // Bound without a null check because the column is NOT NULL. Android's bindString throws
        // IllegalArgumentException for a null value, so an entity without a magID fails here
        // before any SQL runs.
        stmt.bindString(11, entity.getMagID());
 
        Integer ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindLong(12, ownerID);
        }
 
        Integer pages = entity.getPages();
        if (pages != null) {
            stmt.bindLong(13, pages);
        }
 
        Long publishTimestamp = entity.getPublishTimestamp();
        if (publishTimestamp != null) {
            stmt.bindLong(14, publishTimestamp);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(15, title);
        }
 
        Integer videos = entity.getVideos();
        if (videos != null) {
            stmt.bindLong(16, videos);
        }
 
        String xsmallCoverUrl = entity.getXsmallCoverUrl();
        if (xsmallCoverUrl != null) {
            stmt.bindString(17, xsmallCoverUrl);
        }
 
        String smallCoverUrl = entity.getSmallCoverUrl();
        if (smallCoverUrl != null) {
            stmt.bindString(18, smallCoverUrl);
        }
 
        String mediumCoverUrl = entity.getMediumCoverUrl();
        if (mediumCoverUrl != null) {
            stmt.bindString(19, mediumCoverUrl);
        }
 
        String largeCoverUrl = entity.getLargeCoverUrl();
        if (largeCoverUrl != null) {
            stmt.bindString(20, largeCoverUrl);
        }
 
        String xlargeCoverUrl = entity.getXlargeCoverUrl();
        if (xlargeCoverUrl != null) {
            stmt.bindString(21, xlargeCoverUrl);
        }
 
        String magExtID = entity.getMagExtID();
        if (magExtID != null) {
            stmt.bindString(22, magExtID);
        }
 
        String groupExternalId = entity.getGroupExternalId();
        if (groupExternalId != null) {
            stmt.bindString(23, groupExternalId);
        }
 
        Boolean hasArticles = entity.getHasArticles();
        if (hasArticles != null) {
            stmt.bindLong(24, hasArticles ? 1L: 0L);
        }
 
        Integer articleCount = entity.getArticleCount();
        if (articleCount != null) {
            stmt.bindLong(25, articleCount);
        }
 
        Long updateTimestamp = entity.getUpdateTimestamp();
        if (updateTimestamp != null) {
            stmt.bindLong(26, updateTimestamp);
        }
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(27, shareUrl);
        }
 
        // The getter for this Boolean is named isPurchased, unlike the other getX accessors.
        Boolean purchased = entity.isPurchased();
        if (purchased != null) {
            stmt.bindLong(28, purchased ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key can be read from a cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MagazineCoverAttributes readEntity(Cursor cursor, int offset) {
        // Reads 28 consecutive columns starting at offset, so the same code works when these
        // columns are not first in the cursor. Example: with offset 5, audio comes from column 5
        // and purchased from column 32. Each nullable column is checked with isNull first, because
        // getInt or getLong on NULL returns 0 and would turn a missing value into a real zero.
        // MAG_ID is read directly because the schema forbids NULL there.
        MagazineCoverAttributes entity = new MagazineCoverAttributes( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // audio
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bytes
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // details
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // downloads
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // galleries
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // groupID
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // hasEarlierIssues
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // hasIndex
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // forSale
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // links
            cursor.getString(offset + 10), // magID
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // ownerID
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // pages
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // publishTimestamp
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // title
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // videos
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // xsmallCoverUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // smallCoverUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // mediumCoverUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // largeCoverUrl
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // xlargeCoverUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // magExtID
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // groupExternalId
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // hasArticles
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // articleCount
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // updateTimestamp
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // shareUrl
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0 // purchased
        );
        // A new instance is built on every call; the overload below fills an existing object
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MagazineCoverAttributes entity, int offset) {
        // Overwrites every field of the given entity, including fields whose column is NULL (set
        // to null), so no value from the entity's earlier state remains.
        entity.setAudio(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setBytes(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDetails(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloads(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setGalleries(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setGroupID(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // A stored 0 reads as false, any other number as true, and NULL as null.
        entity.setHasEarlierIssues(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setHasIndex(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setForSale(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLinks(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // No isNull check, matching the NOT NULL column.
        entity.setMagID(cursor.getString(offset + 10));
        entity.setOwnerID(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPages(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPublishTimestamp(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVideos(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setXsmallCoverUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSmallCoverUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMediumCoverUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLargeCoverUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setXlargeCoverUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMagExtID(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setGroupExternalId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setHasArticles(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setArticleCount(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setUpdateTimestamp(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setShareUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // Last column, at offset+27; adding a column means extending this list, the constructor
        // call above, bindValues and createTable in the same order.
        entity.setPurchased(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(MagazineCoverAttributes entity, long rowId) {
        // Without a key column there is no generated key to copy back, so the SQLite rowId from
        // the insert is ignored.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MagazineCoverAttributes entity) {
        // Every entity reports a null key, so rows from this table cannot be told apart by key
        // through this DAO.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type.
        return true;
    }
    
    /** Internal query to resolve the "magazine_MagazineCoverAttributesList" to-many relationship of Magazine. */
    public List<MagazineCoverAttributes> _queryMagazine_MagazineCoverAttributesList(String magID) {
        // The query is built at most once, inside the lock, so two threads calling this at the
        // same time do not both create and assign one.
        synchronized (this) {
            if (magazine_MagazineCoverAttributesListQuery == null) {
                QueryBuilder<MagazineCoverAttributes> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real MAG_ID is set
                // on each call below.
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_MagazineCoverAttributesListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread, so setting the
        // parameter here cannot change a lookup running on another thread.
        Query<MagazineCoverAttributes> query = magazine_MagazineCoverAttributesListQuery.forCurrentThread();
        // Fills the placeholder from the where clause. Example: magID "m1" gives the query WHERE
        // MAG_ID = 'm1'.
        query.setParameter(0, magID);
        // Runs the query and returns all matching rows, or an empty list when no row has this
        // MAG_ID.
        return query.list();
    }

}
