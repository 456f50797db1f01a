package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.WXFileItem;

import org.a.a.a.c;
import org.a.a.g;

/**
 * Maps WXFileItem to the WXFILE_ITEM table. The column order is written out four times: in
 * Properties, in createTable, in the bind indexes (column number + 1) and in the readEntity
 * offsets (column number). Any added, removed or moved column must change all four together.
 */
public class WXFileItemDao extends org.a.a.a_2 {

    public static final String TABLENAME = "WXFILE_ITEM";

    public static class Properties {
        /**
         * The leading numbers follow the column order in createTable. id is column 2, not 0, so
         * the key is bound at index 3 and read at offset + 2.
         */
        public final static g Filehash = new g(0, String.class, "filehash", false, "filehash");
        public final static g BunketName = new g(1, String.class, "bunketName", false, "bunketName");
        public final static g Id = new g(2, Long.class, "id", true, "_id");
        public final static g Name = new g(3, String.class, "name", false, "name");
        public final static g Path = new g(4, String.class, "path", false, "path");
        public final static g BackupStatus = new g(5, String.class, "backupStatus", false, "backupStatus");
        public final static g CTime = new g(6, long.class, "cTime", false, "cTime");
        public final static g MTime = new g(7, long.class, "mTime", false, "mTime");
        public final static g Mime = new g(8, String.class, "mime", false, "mime");
        public final static g Parentkey = new g(9, String.class, "parentkey", false, "parentkey");
        public final static g Key = new g(10, String.class, "key", false, "key");
        public final static g Percent = new g(11, double.class, "percent", false, "percent");
        public final static g Remotepath = new g(12, String.class, "remotepath", false, "remotepath");
        public final static g Size = new g(13, String.class, "size", false, "size");
    }


    public WXFileItemDao(org.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        // Without IF NOT EXISTS, the CREATE statement is an error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only cTime, mTime and percent are NOT NULL, matching the primitive getters; every TEXT
        // column and _id may be NULL. AUTOINCREMENT keeps SQLite from reusing the id of a deleted
        // row.
        db.a("CREATE TABLE " + constraint + "\"WXFILE_ITEM\" (" +
                "\"filehash\" TEXT," + // 0: filehash
                "\"bunketName\" TEXT," + // 1: bunketName
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 2: id
                "\"name\" TEXT," + // 3: name
                "\"path\" TEXT," + // 4: path
                "\"backupStatus\" TEXT," + // 5: backupStatus
                "\"cTime\" INTEGER NOT NULL ," + // 6: cTime
                "\"mTime\" INTEGER NOT NULL ," + // 7: mTime
                "\"mime\" TEXT," + // 8: mime
                "\"parentkey\" TEXT," + // 9: parentkey
                "\"key\" TEXT," + // 10: key
                "\"percent\" REAL NOT NULL ," + // 11: percent
                "\"remotepath\" TEXT," + // 12: remotepath
                "\"size\" TEXT);"); // 13: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WXFILE_ITEM\"";
        db.a(sql);
    }

    /**
     * Bind positions are 1-based, one above the column numbers (filehash 1 … size 14). Bindings
     * are cleared first so that a null field leaves its slot NULL instead of a value left over
     * from an earlier entity when the statement is reused.
     */
    protected final void bindValues(SQLiteStatement stmt, WXFileItem entity) {
        stmt.clearBindings();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }
 
        // A null id stays unbound, so the INTEGER PRIMARY KEY column gets a new id from SQLite on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String backupStatus = entity.getBackupStatus();
        if (backupStatus != null) {
            stmt.bindString(6, backupStatus);
        }
        // Primitive fields are always bound because their columns are NOT NULL.
        stmt.bindLong(7, entity.getCTime());
        stmt.bindLong(8, entity.getMTime());
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(9, mime);
        }
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(10, parentkey);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(11, key);
        }
        stmt.bindDouble(12, entity.getPercent());
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(14, size);
        }
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (WXFileItem) entity);
    }

    /**
     * Same column-to-index layout as the SQLiteStatement version; the two methods must stay
     * identical in order and indexes.
     */
    protected final void bindValues(c stmt, WXFileItem entity) {
        stmt.c();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.a(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.a(2, bunketName);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(3, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.a(4, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.a(5, path);
        }
 
        String backupStatus = entity.getBackupStatus();
        if (backupStatus != null) {
            stmt.a(6, backupStatus);
        }
        stmt.a(7, entity.getCTime());
        stmt.a(8, entity.getMTime());
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.a(9, mime);
        }
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.a(10, parentkey);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.a(11, key);
        }
        stmt.a(12, entity.getPercent());

        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.a(13, remotepath);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.a(14, size);
        }
    }

    @Override
    protected void a(c stmt, Object entity) {
        bindValues(stmt, (WXFileItem) entity);
    }

    /**
     * The key sits at offset + 2. A NULL _id comes back as null, not 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }
 
    /**
     * Column k of this entity is read at offset + k, so the entity can start partway through a
     * wider row. For example, with offset 5 the id is read from cursor column 7 and size from
     * column 18. cTime, mTime and percent are read without a null check because their columns are
     * NOT NULL.
     */
    public WXFileItem readEntity(Cursor cursor, int offset) {
        WXFileItem entity = new WXFileItem(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // filehash
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bunketName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // backupStatus
            cursor.getLong(offset + 6), // cTime
            cursor.getLong(offset + 7), // mTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // parentkey
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // key
            cursor.getDouble(offset + 11), // percent
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remotepath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // size
        );
        return entity;
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
    
    /**
     * Writes the new row id back into the entity, so the object carries its key after insert. For
     * this table, _id is the rowid, so the returned value equals the id.
     */
    protected final Long updateKeyAfterInsert(WXFileItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((WXFileItem) entity, rowId);
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public Long getKey(WXFileItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Object a(Object entity) {
        return getKey((WXFileItem) entity);
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean a() {
        return true;
    }
    
}
