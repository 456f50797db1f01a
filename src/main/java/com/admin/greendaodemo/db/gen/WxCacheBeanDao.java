/*
 * Maps WxCacheBean objects to rows of the WX_CACHE_BEAN table and back. Properties fixes seventeen
 * columns by ordinal, and createTable declares them in that order. Both bindValues methods write
 * each field at ordinal plus one, and both readEntity methods read it at offset plus ordinal, so a
 * column change must be made in all five places. The _id key autoincrements: a null id binds as
 * NULL, SQLite picks the row id, and updateKeyAfterInsert writes it back to the entity. The Object
 * overloads cast to WxCacheBean and forward to typed versions for the raw base class.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.WxCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WxCacheBeanDao extends AbstractDao {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "WX_CACHE_BEAN";

    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. Each
         * ordinal equals the column's position in createTable.
         */
        public final static Property Filehash = new Property(0, String.class, "filehash", false, "filehash");
        public final static Property BunketName = new Property(1, String.class, "bunketName", false, "bunketName");
        /**
         * The only primary-key property, stored in column _id at ordinal 2.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Path = new Property(4, String.class, "path", false, "path");
        public final static Property BackupStatus = new Property(5, String.class, "backupStatus", false, "backupStatus");
        /**
         * cTime and mTime are primitive longs, so their columns are NOT NULL and are read without
         * null checks.
         */
        public final static Property CTime = new Property(6, long.class, "cTime", false, "cTime");
        public final static Property MTime = new Property(7, long.class, "mTime", false, "mTime");
        public final static Property Mime = new Property(8, String.class, "mime", false, "mime");
        public final static Property Parentkey = new Property(9, String.class, "parentkey", false, "parentkey");
        public final static Property Key = new Property(10, String.class, "key", false, "key");
        /**
         * Primitive double, so the column is NOT NULL and the value is always bound.
         */
        public final static Property Percent = new Property(11, double.class, "percent", false, "percent");
        public final static Property Remotepath = new Property(12, String.class, "remotepath", false, "remotepath");

        /**
         * speed takes ordinal 13, so size, extra1 and extra2 sit at 14 to 16. The column list, the
         * bind indices (15 to 17) and the read offsets all follow that shift.
         */
        public final static Property Speed = new Property(13, String.class, "speed", false, "speed");
        public final static Property Size = new Property(14, String.class, "size", false, "size");
        public final static Property Extra1 = new Property(15, String.class, "extra1", false, "extra1");
        public final static Property Extra2 = new Property(16, String.class, "extra2", false, "extra2");
    }


    public WxCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call a no-op when the table is already present, instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor positions readEntity uses. For example, extra2 is
        // the seventeenth column, read at offset + 16.
        db.execSQL("CREATE TABLE " + constraint + "\"WX_CACHE_BEAN\" (" +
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
                "\"speed\" TEXT," + // 13: speed
                "\"size\" TEXT," + // 14: size
                "\"extra1\" TEXT," + // 15: extra1
                "\"extra2\" TEXT);"); // 16: extra2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WX_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    protected final void bindValues(SQLiteStatement stmt, WxCacheBean entity) {
        // The statement is reused across entities. Clearing first means a skipped null field
        // reaches SQLite as NULL, not as a value left over from the last bind.
        stmt.clearBindings();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so id with ordinal 2 binds at index 3. A null id
            // stays NULL, and AUTOINCREMENT then assigns the key.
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
        // Both times are primitives, so they are bound on every call, matching their NOT NULL
        // columns.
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
        // percent is bound unconditionally, because a double cannot be null.
        stmt.bindDouble(12, entity.getPercent());
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String speed = entity.getSpeed();
        if (speed != null) {
            // speed has ordinal 13, so it binds at 14. From here on, each index is one higher than
            // the matching field in the WXFILE_ITEM table.
            stmt.bindString(14, speed);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(15, size);
        }
 
        String extra1 = entity.getExtra1();
        if (extra1 != null) {
            stmt.bindString(16, extra1);
        }
 
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            // extra2 is the last column, with ordinal 16, so it binds at 17, the highest index
            // this statement uses.
            stmt.bindString(17, extra2);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // The raw base class calls this overload. The cast throws ClassCastException for any
        // object that is not a WxCacheBean.
        bindValues(stmt, (WxCacheBean) entity);
    }

    protected final void bindValues(DatabaseStatement stmt, WxCacheBean entity) {
        // Mirrors the SQLiteStatement version through greenDAO's DatabaseStatement. The indices in
        // the two methods must stay identical.
        stmt.clearBindings();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }
 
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

        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(14, speed);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(15, size);
        }
 
        String extra1 = entity.getExtra1();
        if (extra1 != null) {
            stmt.bindString(16, extra1);
        }
 
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(17, extra2);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (WxCacheBean) entity);
    }

    public Long readKey(Cursor cursor, int offset) {
        // The key is the third column, at offset + 2. SQL NULL gives null rather than 0.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

 
    public WxCacheBean readEntity(Cursor cursor, int offset) {
        // The offset shifts every column read, so an entity can be read from any position in a
        // wider row. With offset 0, filehash is at 0 and extra2 at 16. Only cTime, mTime and
        // percent skip the null check, since their columns are NOT NULL.
        WxCacheBean entity = new WxCacheBean(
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
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // speed
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // size
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // extra1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // extra2
        );
        return entity;
    }

    /**
     * Same column layout as readEntity(Cursor, int), written into an existing entity (used by
     * refresh).
     */
    @Override
    protected void readEntity(Cursor cursor, Object target, int offset) {
        // Fills an existing object in place. Each offset must match the column's position in
        // createTable.
        WxCacheBean entity = (WxCacheBean) target;
        entity.setFilehash(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBunketName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBackupStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCTime(cursor.getLong(offset + 6));
        entity.setMTime(cursor.getLong(offset + 7));
        entity.setMime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setParentkey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setKey(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPercent(cursor.getDouble(offset + 11));
        entity.setRemotepath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSpeed(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSize(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtra1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExtra2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }
    
    protected final Long updateKeyAfterInsert(WxCacheBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, the SQLite row id equals the _id value. Storing it
        // lets the entity be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((WxCacheBean) entity, rowId);
    }
    
    public Long getKey(WxCacheBean entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((WxCacheBean) entity);
    }

    @Override
    protected boolean hasKey(Object entity) {
        // True only when the entity is non-null and its id has been set.
        return getKey((WxCacheBean) entity) != null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
