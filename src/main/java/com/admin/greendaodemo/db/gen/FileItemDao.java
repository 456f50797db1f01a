/*
 * Converts FileItem objects to and from rows of the FILE_ITEM table for greenDAO's AbstractDao.
 * bindValues writes the 12 columns as statement parameters in Properties order, and readKey and
 * the two readEntity methods read them back from a cursor starting at a given offset. The key
 * "_id" is column 0 here, so bind index 1 and offset + 0 address it. updateKeyAfterInsert copies
 * the row id SQLite assigns back into the item. Only updatetemp, ctime and mtime are primitive and
 * always written; every other field is written only when it is not null.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.FileItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps FileItem, the cached rows of a cloud folder listing, to the FILE_ITEM table. isChecked is
 * list-selection state and is not stored. Properties, createTable, bindValues and readEntity must
 * change together.
 */
public class FileItemDao extends AbstractDao<FileItem, Long> {

    /**
     * Must match the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "FILE_ITEM";

    /**
     * Properties of entity FileItem. The ordinal is the column number: bind index ordinal + 1,
     * cursor column offset + ordinal.
     */
    public static class Properties {
        /**
         * Primary key at ordinal 0 in column "_id". Unlike ContainerBundleBeanDao the key comes
         * first, so the offsets in this class differ from that one's.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long, so it is always bound and read without an isNull check; ctime and mtime
         * follow the same rule.
         */
        public final static Property updatetemp = new Property(1, long.class, "updatetemp", false, "updatetemp");
        public final static Property path = new Property(2, String.class, "path", false, "path");
        public final static Property parentkey = new Property(3, String.class, "parentkey", false, "parentkey");
        public final static Property name = new Property(4, String.class, "name", false, "name");
        public final static Property size = new Property(5, String.class, "size", false, "size");
        public final static Property key = new Property(6, String.class, "key", false, "key");
        public final static Property mime = new Property(7, String.class, "mime", false, "mime");
        public final static Property ctime = new Property(8, long.class, "ctime", false, "ctime");
        public final static Property mtime = new Property(9, long.class, "mtime", false, "mtime");
        public final static Property thumbnail = new Property(10, String.class, "thumbnail", false, "thumbnail");
        public final static Property thumbnail_big = new Property(11, String.class, "thumbnail_big", false, "thumbnail_big");
    }

    public FileItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true yields CREATE TABLE IF NOT EXISTS "FILE_ITEM" (...); with false, a second call on
        // an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // updatetemp, ctime and mtime back primitive longs and are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"updatetemp\" INTEGER NOT NULL ," + // 1: updatetemp
                "\"path\" TEXT," + // 2: path
                "\"parentkey\" TEXT," + // 3: parentkey
                "\"name\" TEXT," + // 4: name
                "\"size\" TEXT," + // 5: size
                "\"key\" TEXT," + // 6: key
                "\"mime\" TEXT," + // 7: mime
                "\"ctime\" INTEGER NOT NULL ," + // 8: ctime
                "\"mtime\" INTEGER NOT NULL ," + // 9: mtime
                "\"thumbnail\" TEXT," + // 10: thumbnail
                "\"thumbnail_big\" TEXT);"); // 11: thumbnail_big
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped instead of raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_ITEM\"";
        db.execSQL(sql);
    }

    /**
     * Parameter n holds the column of ordinal n - 1; for example, key (ordinal 6) is bound at 7.
     * The order must match createTable.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FileItem entity) {
        // Clearing first matters because statements are reused. A null field leaves its parameter
        // unbound (NULL) instead of keeping the previous item's value.
        stmt.clearBindings();

        // A null id leaves _id NULL, so AUTOINCREMENT supplies a key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUpdatetemp());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }

        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(4, parentkey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(6, size);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(7, key);
        }

        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(8, mime);
        }
        stmt.bindLong(9, entity.getCtime());
        stmt.bindLong(10, entity.getMtime());

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(11, thumbnail);
        }

        String thumbnail_big = entity.getThumbnail_big();
        if (thumbnail_big != null) {
            stmt.bindString(12, thumbnail_big);
        }
    }

    /**
     * Same bindings for a raw Android SQLiteStatement; keep it identical to the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUpdatetemp());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }

        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(4, parentkey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(6, size);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(7, key);
        }

        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(8, mime);
        }
        stmt.bindLong(9, entity.getCtime());
        stmt.bindLong(10, entity.getMtime());

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(11, thumbnail);
        }

        String thumbnail_big = entity.getThumbnail_big();
        if (thumbnail_big != null) {
            stmt.bindString(12, thumbnail_big);
        }
    }

    /**
     * The key is the entity's first column, so offset 0 reads column 0 and offset 12 reads column
     * 12.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileItem readEntity(Cursor cursor, int offset) {
        // Nullable columns map SQL NULL to Java null through isNull. updatetemp, ctime and mtime
        // are read directly from their NOT NULL columns.
        FileItem entity = new FileItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // updatetemp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentkey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // size
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // key
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mime
            cursor.getLong(offset + 8), // ctime
            cursor.getLong(offset + 9), // mtime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbnail
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // thumbnail_big
        );
        return entity;
    }

    /**
     * Overwrites the twelve column-backed fields of an existing item in place, so the caller's
     * reference stays valid and any other state the item holds is kept.
     */
    @Override
    public void readEntity(Cursor cursor, FileItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUpdatetemp(cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentkey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCtime(cursor.getLong(offset + 8));
        entity.setMtime(cursor.getLong(offset + 9));
        entity.setThumbnail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnail_big(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * Stores the row id from the insert in the item and returns it as the key, so later updates
     * and deletes find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(FileItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileItem entity) {
        // A null item gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileItem entity) {
        // Needs a non-null item; returns true once an id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
