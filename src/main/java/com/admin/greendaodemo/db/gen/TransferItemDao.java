/*
 * Maps TransferItem objects to rows of the TRANSFER_ITEM SQLite table through greenDAO, following
 * the same pattern as the media table but with 28 columns. The ordinals in Properties set the
 * column order in createTable, the bind index (ordinal + 1) in both bindItem overloads, and the
 * cursor position (offset + ordinal) in the three read methods, so adding, removing or moving a
 * field means editing all of them together. An insert with a null id leaves _id unbound, and
 * attachKey later stores SQLite's row id back into the entity. The two boolean fields are stored
 * as 0/1 integers and read back as nonzero tests.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.TransferItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TransferItemDao extends AbstractDao {
    /**
     * This name also appears as a quoted literal in createTable and dropTable, so a rename has to
     * touch all three.
     */
    public static final String TABLENAME = "TRANSFER_ITEM";

    /**
     * The first argument of each Property is its ordinal, which is its column position and one
     * less than its bind index. The boolean marks the primary key, and the last argument is the
     * SQL column name used in queries.
     */
    public static class Properties {
        public static final Property speed = new Property(0, String.class, "speed", false, "speed");
        public static final Property filehash = new Property(1, String.class, "filehash", false, "filehash");
        /**
         * This is the only primary-key property; it is a boxed Long so that it can be null until
         * the row is inserted.
         */
        public static final Property id = new Property(2, Long.class, "id", true, "_id");
        public static final Property fileId = new Property(3, String.class, "fileId", false, "fileId");
        public static final Property icon = new Property(4, String.class, "icon", false, "icon");
        public static final Property name = new Property(5, String.class, "name", false, "name");
        /**
         * status is a primitive int with a NOT NULL column, so it always has a value and is bound
         * without a check.
         */
        public static final Property status = new Property(6, Integer.TYPE, "status", false, "status");
        /**
         * This is a nullable TEXT field; it is unrelated to the cursor offset parameter of the
         * read methods.
         */
        public static final Property offset = new Property(7, String.class, "offset", false, "offset");
        public static final Property percent = new Property(8, Double.TYPE, "percent", false, "percent");
        public static final Property needTime = new Property(9, String.class, "needTime", false, "needTime");
        public static final Property size = new Property(10, String.class, "size", false, "size");
        public static final Property parentkey = new Property(11, String.class, "parentkey", false, "parentkey");
        public static final Property remotepath = new Property(12, String.class, "remotepath", false, "remotepath");
        public static final Property localpath = new Property(13, String.class, "localpath", false, "localpath");
        public static final Property key = new Property(14, String.class, "key", false, "key");
        /**
         * Primitive booleans such as iscancel are stored in NOT NULL INTEGER columns as 1 for true
         * and 0 for false.
         */
        public static final Property iscancel = new Property(15, Boolean.TYPE, "iscancel", false, "iscancel");
        public static final Property mime = new Property(16, String.class, "mime", false, "mime");
        public static final Property backupnum = new Property(17, String.class, "backupnum", false, "backupnum");
        public static final Property thumb = new Property(18, String.class, "thumb", false, "thumb");
        public static final Property uri = new Property(19, String.class, "uri", false, "uri");
        public static final Property date = new Property(20, String.class, "date", false, "date");
        /**
         * starttime and lastoffset are primitive longs with NOT NULL columns, read without null
         * checks.
         */
        public static final Property starttime = new Property(21, Long.TYPE, "starttime", false, "starttime");
        public static final Property lastoffset = new Property(22, Long.TYPE, "lastoffset", false, "lastoffset");
        /**
         * The Java name is isManualPause, but the SQL column is lowercase ismanualpause. Queries
         * should take the name from this Property rather than the field name.
         */
        public static final Property isManualPause = new Property(23, Boolean.TYPE, "isManualPause", false, "ismanualpause");
        public static final Property extra = new Property(24, String.class, "extra", false, "extra");
        public static final Property extra1_1 = new Property(25, String.class, "extra1_1", false, "extra1_1");
        public static final Property ctime = new Property(26, String.class, "ctime", false, "ctime");
        public static final Property persistentid = new Property(27, String.class, "persistentid", false, "persistentid");
    }

    public TransferItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS "TRANSFER_ITEM" ("
     * and an existing table is kept. With false, execSQL fails if the table is already there.
     */
    public static void createTable(Database database, boolean ifNotExists) {
        String constraint;
        StringBuilder builder = new StringBuilder().append("CREATE TABLE ");
        if (ifNotExists) {
            constraint = "IF NOT EXISTS ";
        } else {
            constraint = "";
        }
        // The column order must match the Property ordinals. NOT NULL columns are exactly the
        // primitive fields: status, percent, iscancel, starttime, lastoffset and ismanualpause.
        database.execSQL(builder.append(constraint).append("\"TRANSFER_ITEM\" (").append("\"speed\" TEXT,").append("\"filehash\" TEXT,").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,").append("\"fileId\" TEXT,").append("\"icon\" TEXT,").append("\"name\" TEXT,").append("\"status\" INTEGER NOT NULL ,").append("\"offset\" TEXT,").append("\"percent\" REAL NOT NULL ,").append("\"needTime\" TEXT,").append("\"size\" TEXT,").append("\"parentkey\" TEXT,").append("\"remotepath\" TEXT,").append("\"localpath\" TEXT,").append("\"key\" TEXT,").append("\"iscancel\" INTEGER NOT NULL ,").append("\"mime\" TEXT,").append("\"backupnum\" TEXT,").append("\"thumb\" TEXT,").append("\"uri\" TEXT,").append("\"date\" TEXT,").append("\"starttime\" INTEGER NOT NULL ,").append("\"lastoffset\" INTEGER NOT NULL ,").append("\"ismanualpause\" INTEGER NOT NULL ,").append("\"extra\" TEXT,").append("\"extra1_1\" TEXT,").append("\"ctime\" TEXT,").append("\"persistentid\" TEXT);").toString());
    }

    /**
     * With ifExists false, dropping a table that does not exist makes execSQL fail with an SQL
     * error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"TRANSFER_ITEM\"");
        db.execSQL(sb.toString());
    }

    /**
     * offset is the cursor index of this entity's first column. With offset 0 the key is column 2,
     * and with offset 10 it is column 12. A NULL _id returns null.
     */
    public Long readKeyValue(Cursor cursor, int offset) {
        // the _id key is the third column of the row
        int columnIndex = offset + 2;
        return cursor.isNull(columnIndex) ? null : Long.valueOf(cursor.getLong(columnIndex));
    }

    /**
     * Returns null both for a null entity and for an entity that has not been inserted.
     */
    public Long getEntityKey(TransferItem entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Receives the row id SQLite produced for the insert, which equals the _id value, and stores
     * it in the entity so later update, delete and refresh calls locate the same row.
     */
    protected final Long attachKey(TransferItem entity, long rowId) {
        entity.setId(rowId);
        return Long.valueOf(rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getEntityKey((TransferItem) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return attachKey((TransferItem) entity, rowId);
    }

    /**
     * Binds parameters 1 to 28 in column order, from speed at 1 to persistentid at 28.
     * clearBindings runs first so that every null field skipped below is written as NULL rather
     * than as a value left from an earlier entity on a reused statement.
     */
    protected final void bindItem(SQLiteStatement stmt, TransferItem entity) {
        stmt.clearBindings();
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(1, speed);
        }
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(2, filehash);
        }
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 3 stays NULL and SQLite picks the next _id on insert.
            stmt.bindLong(3, id.longValue());
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(4, fileId);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        // The int status widens to long for binding.
        stmt.bindLong(7, entity.getStatus());
        String offset = entity.getOffset();
        if (offset != null) {
            stmt.bindString(8, offset);
        }
        // percent is a primitive double and is always bound.
        stmt.bindDouble(9, entity.getPercent());
        String needTime = entity.getNeedTime();
        if (needTime != null) {
            stmt.bindString(10, needTime);
        }
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(11, size);
        }
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(12, parentkey);
        }
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(14, localpath);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(15, key);
        }
        // Booleans become integers here: true binds 1 and false binds 0. The read side turns any
        // nonzero value back into true.
        stmt.bindLong(16, entity.getIscancel() ? 1L : 0L);
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(17, mime);
        }
        String backupnum = entity.getBackupnum();
        if (backupnum != null) {
            stmt.bindString(18, backupnum);
        }
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(19, thumb);
        }
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(20, uri);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(21, date);
        }
        // starttime and lastoffset are primitive and bound without checks at indices 22 and 23.
        stmt.bindLong(22, entity.getStarttime());
        stmt.bindLong(23, entity.getLastoffset());
        // isManualPause follows the same 1/0 encoding at index 24, under the column name
        // ismanualpause.
        stmt.bindLong(24, entity.getIsManualPause() ? 1L : 0L);
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(25, extra);
        }
        String extra1_1 = entity.getExtra1_1();
        if (extra1_1 != null) {
            stmt.bindString(26, extra1_1);
        }
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(27, ctime);
        }
        String persistentid = entity.getPersistentid();
        if (persistentid != null) {
            stmt.bindString(28, persistentid);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindItem(stmt, (TransferItem) entity);
    }

    /**
     * Binds the same 28 values through greenDAO's DatabaseStatement wrapper. This overload must
     * stay identical in order and null handling to the SQLiteStatement one.
     */
    protected final void bindItem(DatabaseStatement statement, TransferItem entity) {
        statement.clearBindings();
        String speed = entity.getSpeed();
        if (speed != null) {
            statement.bindString(1, speed);
        }
        String filehash = entity.getFilehash();
        if (filehash != null) {
            statement.bindString(2, filehash);
        }
        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(3, id.longValue());
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            statement.bindString(4, fileId);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            statement.bindString(5, icon);
        }
        String name = entity.getName();
        if (name != null) {
            statement.bindString(6, name);
        }
        statement.bindLong(7, entity.getStatus());
        String offset = entity.getOffset();
        if (offset != null) {
            statement.bindString(8, offset);
        }
        statement.bindDouble(9, entity.getPercent());
        String needTime = entity.getNeedTime();
        if (needTime != null) {
            statement.bindString(10, needTime);
        }
        String size = entity.getSize();
        if (size != null) {
            statement.bindString(11, size);
        }
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            statement.bindString(12, parentkey);
        }
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            statement.bindString(13, remotepath);
        }
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            statement.bindString(14, localpath);
        }
        String key = entity.getKey();
        if (key != null) {
            statement.bindString(15, key);
        }
        statement.bindLong(16, entity.getIscancel() ? 1L : 0L);
        String mime = entity.getMime();
        if (mime != null) {
            statement.bindString(17, mime);
        }
        String backupnum = entity.getBackupnum();
        if (backupnum != null) {
            statement.bindString(18, backupnum);
        }
        String thumb = entity.getThumb();
        if (thumb != null) {
            statement.bindString(19, thumb);
        }
        String uri = entity.getUri();
        if (uri != null) {
            statement.bindString(20, uri);
        }
        String date = entity.getDate();
        if (date != null) {
            statement.bindString(21, date);
        }
        statement.bindLong(22, entity.getStarttime());
        statement.bindLong(23, entity.getLastoffset());
        statement.bindLong(24, entity.getIsManualPause() ? 1L : 0L);
        String extra = entity.getExtra();
        if (extra != null) {
            statement.bindString(25, extra);
        }
        String extra1_1 = entity.getExtra1_1();
        if (extra1_1 != null) {
            statement.bindString(26, extra1_1);
        }
        String ctime = entity.getCtime();
        if (ctime != null) {
            statement.bindString(27, ctime);
        }
        String persistentid = entity.getPersistentid();
        if (persistentid != null) {
            statement.bindString(28, persistentid);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement statement, Object entity) {
        bindItem(statement, (TransferItem) entity);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds a new TransferItem from cursor columns offset to offset + 27. The locals column,
     * keyColumn and valueColumn are only the running column index. Nullable columns are tested
     * with isNull, and NOT NULL primitive columns are read directly.
     */
    public TransferItem readTransferItem(Cursor cursor, int offset) {
        int column = offset + 0;
        String speed = cursor.isNull(column) ? null : cursor.getString(column);
        column = offset + 1;
        String filehash = cursor.isNull(column) ? null : cursor.getString(column);
        int keyColumn = offset + 2;
        Long id = cursor.isNull(keyColumn) ? null : Long.valueOf(cursor.getLong(keyColumn));
        keyColumn = offset + 3;
        String fileId = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
        keyColumn = offset + 4;
        String icon = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
        keyColumn = offset + 5;
        String name = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
        int valueColumn = offset + 6;
        // status is read with getInt, matching the int field it was bound from.
        int status = cursor.getInt(valueColumn);
        valueColumn = offset + 7;
        // The local is called offsetText because the name offset is already taken by the method
        // parameter that gives the starting column.
        String offsetText = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 8;
        double percent = cursor.getDouble(valueColumn);
        valueColumn = offset + 9;
        String needTime = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 10;
        String size = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 11;
        String parentkey = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 12;
        String remotepath = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 13;
        String localpath = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 14;
        String key = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 15;
        // A stored 1 reads as true and 0 as false. The NOT NULL column keeps NULL from reaching
        // this read.
        boolean iscancel = cursor.getShort(valueColumn) != (short) 0;
        valueColumn = offset + 16;
        String mime = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 17;
        String backupnum = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 18;
        String thumb = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 19;
        String uri = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 20;
        String date = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 21;
        long starttime = cursor.getLong(valueColumn);
        // lastoffset is read straight from offset + 22 without updating the running index.
        long lastoffset = cursor.getLong(offset + 22);
        valueColumn = offset + 23;
        boolean isManualPause = cursor.getShort(valueColumn) != (short) 0;
        valueColumn = offset + 24;
        String extra = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 25;
        String extra1_1 = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 26;
        String ctime = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 27;
        // persistentid at offset + 27 is read inline as the last argument. The argument order must
        // match the TransferItem constructor's 28 parameters.
        return new TransferItem(speed, filehash, id, fileId, icon, name, status, offsetText, percent, needTime, size, parentkey, remotepath, localpath, key, iscancel, mime, backupnum, thumb, uri, date, starttime, lastoffset, isManualPause, extra, extra1_1, ctime, cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn));
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readKeyValue(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readTransferItem(cursor, offset);
    }

    /**
     * Same column layout as readTransferItem, written into an existing entity (used by refresh).
     */
    @Override
    protected void readEntity(Cursor cursor, Object target, int offset) {
        TransferItem entity = (TransferItem) target;
        entity.setSpeed(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFilehash(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The long read here is boxed before being passed to setId; a NULL _id sets null.
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFileId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setOffset(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPercent(cursor.getDouble(offset + 8));
        entity.setNeedTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setParentkey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemotepath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocalpath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setKey(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // This uses the same nonzero test as readTransferItem, so values bound as 1 come back
        // true.
        entity.setIscancel(cursor.getShort(offset + 15) != 0);
        entity.setMime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBackupnum(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThumb(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUri(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDate(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStarttime(cursor.getLong(offset + 21));
        entity.setLastoffset(cursor.getLong(offset + 22));
        // ismanualpause is decoded the same way, from the column at offset + 23.
        entity.setIsManualPause(cursor.getShort(offset + 23) != 0);
        entity.setExtra(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExtra1_1(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCtime(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPersistentid(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
    }

    /**
     * greenDAO's save uses this to choose between update (key present) and insert (key absent).
     */
    @Override
    protected boolean hasKey(Object entity) {
        return getEntityKey((TransferItem) entity) != null;
    }
}
