/*
 * Maps CategoryXML objects to the two-column CATEGORY_XML table via greenDAO's AbstractDao. The
 * table declares no primary key, so the key type is Void and readKey, getKey and
 * updateKeyAfterInsert all return null, leaving this DAO no key to address a single row. Columns
 * are URL_STRING then XML, and the Properties ordinals, bind positions and cursor offsets all
 * follow that order.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CATEGORY_XML.
 */
public class CategoryXMLDao extends AbstractDao<CategoryXML, Void> {

    public static final String TABLENAME = "CATEGORY_XML";

    /**
     * Properties of entity CategoryXML.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UrlString = new Property(0, String.class, "urlString", false, "URL_STRING");
        public final static Property Xml = new Property(1, byte[].class, "xml", false, "XML");
    }

    public CategoryXMLDao(DaoConfig config) {
        super(config);
    }

    public CategoryXMLDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is marked PRIMARY KEY or UNIQUE, so the same URL_STRING can occur in more than
        // one row.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY_XML' (" +
                "'URL_STRING' TEXT," + // 0: urlString
                "'XML' BLOB);"); // 1: xml
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY_XML'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CategoryXML entity) {
        // Cleared so a null URL or XML is written as NULL rather than keeping the previous
        // entity's binding.
        stmt.clearBindings();
 
        String urlString = entity.getUrlString();
        if (urlString != null) {
            stmt.bindString(1, urlString);
        }
 
        byte[] xml = entity.getXml();
        if (xml != null) {
            // The XML is stored as a raw BLOB, not as text, so no character decoding happens here.
            stmt.bindBlob(2, xml);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read.
        return null;
    }

    /** @inheritdoc */
    @Override
    public CategoryXML readEntity(Cursor cursor, int offset) {
        CategoryXML entity = new CategoryXML(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // urlString
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1) // xml
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CategoryXML entity, int offset) {
        // Overwrites both fields in place from the two columns starting at offset.
        entity.setUrlString(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setXml(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(CategoryXML entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(CategoryXML entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
