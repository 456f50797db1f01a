/*
 * Converts FolderTempBean objects to and from the four-column FOLDER_TEMP_BEAN table for
 * greenDAO's AbstractDao. bindValues writes _id, key, updatetemp and path as parameters 1 to 4.
 * readKey and readEntity read them back from offset + 0 to offset + 3, and updateKeyAfterInsert
 * stores the generated row id in the bean. updatetemp is the one NOT NULL column and is always
 * bound; id, key and path are bound only when set.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.FolderTempBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps FolderTempBean (the last update stamp seen for a folder key) to the FOLDER_TEMP_BEAN table.
 */
public class FolderTempBeanDao extends AbstractDao<FolderTempBean, Long> {

    public static final String TABLENAME = "FOLDER_TEMP_BEAN";

    /**
     * Properties of entity FolderTempBean. The ordinal is the column number: bind index ordinal + 1,
     * cursor column offset + ordinal.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property key = new Property(1, String.class, "key", false, "key");
        /**
         * Primitive long backing the NOT NULL updatetemp column; it is always bound and read
         * without an isNull check.
         */
        public final static Property updatetemp = new Property(2, long.class, "updatetemp", false, "updatetemp");
        public final static Property path = new Property(3, String.class, "path", false, "path");
    }

    public FolderTempBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true gives CREATE TABLE IF NOT EXISTS, so repeated calls do nothing; with false, the
        // call fails when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER_TEMP_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"key\" TEXT," + // 1: key
                "\"updatetemp\" INTEGER NOT NULL ," + // 2: updatetemp
                "\"path\" TEXT);"); // 3: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER_TEMP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FolderTempBean entity) {
        // Clearing stops a reused statement from keeping an earlier bean's key or path when this
        // bean's value is null.
        stmt.clearBindings();

        // A null id leaves _id NULL, so AUTOINCREMENT assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        stmt.bindLong(3, entity.getUpdatetemp());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    /**
     * Same bindings for a raw SQLiteStatement; both overloads must keep the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FolderTempBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        stmt.bindLong(3, entity.getUpdatetemp());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FolderTempBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: id, key, updatetemp, path.
        FolderTempBean entity = new FolderTempBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.getLong(offset + 2), // updatetemp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // path
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FolderTempBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdatetemp(cursor.getLong(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(FolderTempBean entity, long rowId) {
        // Writes the assigned row id back so the bean can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FolderTempBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FolderTempBean entity) {
        // Requires a non-null bean; returns true once an id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
