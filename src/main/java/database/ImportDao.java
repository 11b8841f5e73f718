/*
 * Maps Import objects to the IMPORT table, which holds three optional values (fileName, magTag,
 * pdfFileSize) and a required magID, with no key column. bindValues writes only the non-null
 * optional values, and the readEntity methods turn NULL columns back into null fields. The single
 * list method returns all rows for one magID.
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
 * DAO for table IMPORT.
*/
public class ImportDao extends AbstractDao<Import, Void> {

    public static final String TABLENAME = "IMPORT";

    /**
     * Properties of entity Import.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The index order here, the column order in createTable and the cursor offsets in
         * readEntity must agree: fileName 0, magTag 1, pdfFileSize 2, magID 3.
         */
        public final static Property FileName = new Property(0, String.class, "fileName", false, "FILE_NAME");
        public final static Property MagTag = new Property(1, String.class, "magTag", false, "MAG_TAG");
        public final static Property PdfFileSize = new Property(2, Double.class, "pdfFileSize", false, "PDF_FILE_SIZE");
        public final static Property MagID = new Property(3, String.class, "magID", false, "MAG_ID");
    }

    private Query<Import> magazine_ImportListQuery;

    public ImportDao(DaoConfig config) {
        super(config);
    }
    
    public ImportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only MAG_ID is NOT NULL. PDF_FILE_SIZE is REAL and holds the Double pdfFileSize.
        db.execSQL("CREATE TABLE " + constraint + "'IMPORT' (" + //
                "'FILE_NAME' TEXT," + // 0: fileName
                "'MAG_TAG' TEXT," + // 1: magTag
                "'PDF_FILE_SIZE' REAL," + // 2: pdfFileSize
                "'MAG_ID' TEXT NOT NULL );"); // 3: magID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMPORT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Import entity) {
        // Clearing first keeps every skipped optional value NULL. For Import(null, 'tag', 1.5,
        // 'm9'), slot 1 stays NULL, slot 2 gets 'tag', slot 3 gets 1.5 and slot 4 gets 'm9'.
        stmt.clearBindings();
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
 
        String magTag = entity.getMagTag();
        if (magTag != null) {
            stmt.bindString(2, magTag);
        }
 
        Double pdfFileSize = entity.getPdfFileSize();
        if (pdfFileSize != null) {
            stmt.bindDouble(3, pdfFileSize);
        }
        // magID has no null check, matching its NOT NULL column; bindString rejects a null value.
        stmt.bindString(4, entity.getMagID());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public Import readEntity(Cursor cursor, int offset) {
        // isNull keeps NULL as null for the three optional fields, while magID is read directly
        // because its column cannot be NULL. The row (NULL, 'tag', 1.5, 'm9') gives Import(null,
        // 'tag', 1.5, 'm9').
        Import entity = new Import( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // magTag
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // pdfFileSize
            cursor.getString(offset + 3) // magID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Import entity, int offset) {
        entity.setFileName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMagTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPdfFileSize(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMagID(cursor.getString(offset + 3));
     }
    
    @Override
    protected Void updateKeyAfterInsert(Import entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(Import entity) {
        // Without a key, an Import can't be found by key; lookups go through queries such as the
        // one below.
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "importList" to-many relationship of Magazine. */
    public List<Import> _queryMagazine_ImportList(String magID) {
        // Built once under the DAO's lock. eq(null) only reserves the parameter slot that
        // setParameter fills.
        synchronized (this) {
            if (magazine_ImportListQuery == null) {
                QueryBuilder<Import> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MagID.eq(null));
                magazine_ImportListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps concurrent callers' magID values apart. With magID 'm9' the list
        // holds every IMPORT row whose MAG_ID is 'm9', and may be empty.
        Query<Import> query = magazine_ImportListQuery.forCurrentThread();
        query.setParameter(0, magID);
        return query.list();
    }

}
