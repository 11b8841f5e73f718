/*
 * Maps MagListXML objects to and from the four-column MAG_LIST_XML SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the CREATE TABLE column order, the 1-based bind indices in
 * bindValues and the cursor offsets in both readEntity methods all use the same order: urlString,
 * xml, checksum, downloadDate. The table has no primary key and the key type is Void, so every key
 * hook returns null. createTable has to run on the database before this DAO can insert or query
 * rows.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "MAG_LIST_XML".
*/
public class MagListXMLDao extends AbstractDao<MagListXML, Void> {

    /**
     * Must match the quoted table name in createTable and dropTable, which build their SQL from
     * literals and not from this constant.
     */
    public static final String TABLENAME = "MAG_LIST_XML";

    /**
     * Properties of entity MagListXML.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions added to the cursor offset in readEntity, and
         * the false argument marks that none of these columns is a primary key.
         */
        public final static Property UrlString = new Property(0, String.class, "urlString", false, "URL_STRING");
        public final static Property Xml = new Property(1, byte[].class, "xml", false, "XML");
        public final static Property Checksum = new Property(2, Long.class, "checksum", false, "CHECKSUM");
        public final static Property DownloadDate = new Property(3, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
    };


    public MagListXMLDao(DaoConfig config) {
        super(config);
    }
    
    public MagListXMLDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MAG_LIST_XML' (" +
                "'URL_STRING' TEXT," + // 0: urlString
                "'XML' BLOB," + // 1: xml
                "'CHECKSUM' INTEGER," + // 2: checksum
                "'DOWNLOAD_DATE' INTEGER);"); // 3: downloadDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAG_LIST_XML'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MagListXML entity) {
        // A null field skips its bind below, so if the statement is reused, clearing first makes
        // that column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String urlString = entity.getUrlString();
        if (urlString != null) {
            stmt.bindString(1, urlString);
        }
 
        byte[] xml = entity.getXml();
        if (xml != null) {
            stmt.bindBlob(2, xml);
        }
 
        Long checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindLong(3, checksum);
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            // Dates are stored as epoch milliseconds from getTime, and both readEntity methods
            // rebuild them with new Date(long).
            stmt.bindLong(4, downloadDate.getTime());
        }
    }

    /* @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MagListXML readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL comes back as Java null and not as
        // 0 or an empty array.
        MagListXML entity = new MagListXML(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // urlString
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // xml
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // checksum
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // downloadDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MagListXML entity, int offset) {
        entity.setUrlString(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setXml(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setChecksum(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDownloadDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(MagListXML entity, long rowId) {
        // The SQLite rowId is not stored anywhere on the entity, since the entity has no key
        // field.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MagListXML entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
