/*
 * Converts ContainerBundleBean objects to and from rows of the CONTAINER_BUNDLE_BEAN table for
 * greenDAO's AbstractDao, which calls these hooks during inserts, updates, loads and key lookups.
 * Writing goes through bindValues, which fills the 17 statement parameters in Properties order.
 * Reading goes through readKey and the two readEntity methods, which read the same 17 columns
 * starting at a cursor offset the caller gives. The primary key is the third column, so bind index
 * 3 and cursor offset + 2 both depend on it if columns move. After an insert, updateKeyAfterInsert
 * writes the generated row id back into the bean.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.ContainerBundleBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ContainerBundleBean to the CONTAINER_BUNDLE_BEAN table, in the column order of the bean's
 * constructor (the same layout as WX_CACHE_BEAN). Properties, createTable, bindValues and
 * readEntity must change together.
 */
public class ContainerBundleBeanDao extends AbstractDao<ContainerBundleBean, Long> {

    /**
     * Table name greenDAO uses for this entity; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "CONTAINER_BUNDLE_BEAN";

    /**
     * Properties of entity ContainerBundleBean. The ordinal is the column number: bind index ordinal + 1,
     * cursor column offset + ordinal.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, bean property name, primary-key flag and column
         * name; Filehash is ordinal 0, so it is bound at index 1 and read at offset + 0.
         */
        public final static Property Filehash = new Property(0, String.class, "filehash", false, "filehash");
        public final static Property BunketName = new Property(1, String.class, "bunketName", false, "bunketName");
        /**
         * The only primary key (flag true), stored in "_id" but at ordinal 2 rather than 0, so
         * readKey reads offset + 2 and bindValues binds it at index 3.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Path = new Property(4, String.class, "path", false, "path");
        public final static Property BackupStatus = new Property(5, String.class, "backupStatus", false, "backupStatus");
        /**
         * long.class (primitive) rather than Long matches the NOT NULL column and the
         * unconditional bind and read of cTime; MTime and Percent (double.class) follow the same
         * rule.
         */
        public final static Property CTime = new Property(6, long.class, "cTime", false, "cTime");
        public final static Property MTime = new Property(7, long.class, "mTime", false, "mTime");
        public final static Property Mime = new Property(8, String.class, "mime", false, "mime");
        public final static Property Parentkey = new Property(9, String.class, "parentkey", false, "parentkey");
        public final static Property Key = new Property(10, String.class, "key", false, "key");
        public final static Property Percent = new Property(11, double.class, "percent", false, "percent");
        public final static Property Remotepath = new Property(12, String.class, "remotepath", false, "remotepath");
        public final static Property Speed = new Property(13, String.class, "speed", false, "speed");
        public final static Property Size = new Property(14, String.class, "size", false, "size");
        public final static Property Extra1 = new Property(15, String.class, "extra1", false, "extra1");
        public final static Property Extra2 = new Property(16, String.class, "extra2", false, "extra2");
    }

    public ContainerBundleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "CONTAINER_BUNDLE_BEAN" (...), so calling it on an existing table does nothing; with
        // false, SQLite reports an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here is the schema. Only cTime, mTime and percent are NOT NULL, and _id
        // AUTOINCREMENT lets SQLite pick the key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTAINER_BUNDLE_BEAN\" (" +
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
        // With ifExists false, dropping a missing table raises an SQL error; with true it is
        // skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTAINER_BUNDLE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement for one entity. Parameter n holds the column with
     * ordinal n - 1; for example, name (ordinal 3) goes to index 4.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContainerBundleBean entity) {
        // Statements are reused across entities, so the old bindings are cleared first. A null
        // field then leaves its parameter unbound, which SQLite treats as NULL, instead of keeping
        // the previous entity's value.
        stmt.clearBindings();

        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }

        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }

        // A null id leaves _id NULL, so the AUTOINCREMENT column gets a fresh row id on insert; a
        // set id writes to that key.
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
        // Primitive getters cannot return null, so cTime and mTime are bound without a check; they
        // fill the NOT NULL columns.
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

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. The
     * two must stay identical index for index, or rows written through one path will differ from
     * the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContainerBundleBean entity) {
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

    /**
     * Reads only the primary key. The entity's columns start at offset and _id is the third of
     * them, so offset 0 reads column 2 and offset 17 (a second entity in a joined row) reads
     * column 19.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    /**
     * Builds a new bean through its 17-argument constructor, passing values in column order.
     */
    @Override
    public ContainerBundleBean readEntity(Cursor cursor, int offset) {
        // Object columns are checked with isNull so that SQL NULL becomes a Java null. cTime,
        // mTime and percent are read directly because their columns are NOT NULL.
        ContainerBundleBean entity = new ContainerBundleBean(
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
     * Refreshes an existing bean in place from the same columns instead of constructing a new one,
     * so the caller keeps its object reference. Its offsets must match the constructor variant
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, ContainerBundleBean entity, int offset) {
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

    /**
     * Called after an insert with the row id SQLite assigned. It stores that id in the bean and
     * returns it as the key, so a later update or delete of the same object finds its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(ContainerBundleBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContainerBundleBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContainerBundleBean entity) {
        // Expects a non-null entity. Returns true only when an id is set, for example after
        // updateKeyAfterInsert or when the bean was loaded from the database.
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that instances of this entity can be modified, which the
     * in-place readEntity and updateKeyAfterInsert rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
