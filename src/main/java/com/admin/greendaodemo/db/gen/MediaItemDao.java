/*
 * Maps MediaItem objects to rows of the MEDIA_ITEM SQLite table through greenDAO, which calls the
 * overridden hooks here to insert, update, load and refresh entities. The field order fixed in
 * Properties drives three things at once: the CREATE TABLE column list, the 1-based bind indices
 * used when writing, and the 0-based cursor offsets used when reading, so all three must change
 * together. The _id column is third in that order. A row inserted without an id gets one from
 * SQLite, and greenDAO then writes that id back into the entity through updateKeyAfterInsert.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.MediaItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MediaItemDao extends AbstractDao {
    /**
     * This name also appears as a quoted literal in createTable and dropTable, so a rename has to
     * touch all three.
     */
    public static final String TABLENAME = "MEDIA_ITEM";

    /**
     * The first argument of each Property is its ordinal, which is its column position in the
     * table and cursor and one less than its bind index. The boolean marks the primary key, and
     * the last argument is the SQL column name used when building queries.
     */
    public static class Properties {
        public static final Property filehash = new Property(0, String.class, "filehash", false, "filehash");
        public static final Property bunketName = new Property(1, String.class, "bunketName", false, "bunketName");
        /**
         * This is the only primary-key property; it is a boxed Long so that it can be null before
         * the first insert.
         */
        public static final Property id = new Property(2, Long.class, "id", true, "_id");
        public static final Property name = new Property(3, String.class, "name", false, "name");
        public static final Property path = new Property(4, String.class, "path", false, "path");
        public static final Property backupStatus = new Property(5, String.class, "backupStatus", false, "backupStatus");
        /**
         * Primitive long and double fields map to NOT NULL columns and are read back without a
         * null check.
         */
        public static final Property cTime = new Property(6, Long.TYPE, "cTime", false, "cTime");
        public static final Property mTime = new Property(7, Long.TYPE, "mTime", false, "mTime");
        public static final Property mime = new Property(8, String.class, "mime", false, "mime");
        public static final Property parentkey = new Property(9, String.class, "parentkey", false, "parentkey");
        public static final Property key = new Property(10, String.class, "key", false, "key");
        public static final Property percent = new Property(11, Double.TYPE, "percent", false, "percent");
        public static final Property remotepath = new Property(12, String.class, "remotepath", false, "remotepath");
        public static final Property speed = new Property(13, String.class, "speed", false, "speed");
        public static final Property size = new Property(14, String.class, "size", false, "size");
    }

    public MediaItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS "MEDIA_ITEM" (" and an
     * existing table is left untouched. With false, SQLite raises an error if the table already
     * exists.
     */
    public static void createTable(Database database, boolean ifNotExists) {
        String constraint;
        StringBuilder builder = new StringBuilder().append("CREATE TABLE ");
        if (ifNotExists) {
            constraint = "IF NOT EXISTS ";
        } else {
            constraint = "";
        }
        // The column order here must match the Property ordinals. Nullable TEXT columns hold the
        // reference-typed fields, while the NOT NULL columns hold the primitives cTime, mTime and
        // percent.
        database.execSQL(builder.append(constraint).append("\"MEDIA_ITEM\" (").append("\"filehash\" TEXT,").append("\"bunketName\" TEXT,").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,").append("\"name\" TEXT,").append("\"path\" TEXT,").append("\"backupStatus\" TEXT,").append("\"cTime\" INTEGER NOT NULL ,").append("\"mTime\" INTEGER NOT NULL ,").append("\"mime\" TEXT,").append("\"parentkey\" TEXT,").append("\"key\" TEXT,").append("\"percent\" REAL NOT NULL ,").append("\"remotepath\" TEXT,").append("\"speed\" TEXT,").append("\"size\" TEXT);").toString());
    }

    /**
     * With ifExists false, dropping a table that is not there makes execSQL fail with an SQL
     * error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"MEDIA_ITEM\"");
        db.execSQL(sb.toString());
    }

    /**
     * offset is the cursor index of the row's first entity column. With offset 0 the key comes
     * from column 2, and with offset 5 it comes from column 7. A NULL _id yields null.
     */
    public Long readKeyValue(Cursor cursor, int offset) {
        // the _id key is the third column of the row
        int columnIndex = offset + 2;
        return cursor.isNull(columnIndex) ? null : Long.valueOf(cursor.getLong(columnIndex));
    }

    /**
     * A null entity yields null instead of throwing, and so does an entity that has not been
     * inserted yet.
     */
    public Long getEntityKey(MediaItem entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Called after an insert with SQLite's row id, which for an INTEGER PRIMARY KEY column is the
     * _id value. The entity is changed in place so that later updates and deletes find its row.
     */
    protected final Long attachKey(MediaItem entity, long rowId) {
        entity.setId(rowId);
        return Long.valueOf(rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getEntityKey((MediaItem) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return attachKey((MediaItem) entity, rowId);
    }

    /**
     * Placeholders follow the column order, with index = ordinal + 1 (filehash is 1, size is 15).
     * clearBindings first resets every parameter to NULL, so a field that is now null is skipped
     * and stored as NULL instead of keeping the previous entity's value on a reused statement.
     */
    protected final void bindItem(SQLiteStatement stmt, MediaItem entity) {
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
        // With no id, parameter 3 stays NULL and SQLite assigns the next _id on insert.
        if (id != null) {
            stmt.bindLong(3, id.longValue());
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
        // Primitive fields have no null state, so they are bound unconditionally.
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
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindItem(stmt, (MediaItem) entity);
    }

    /**
     * Binds the same values through greenDAO's DatabaseStatement wrapper. Both overloads must stay
     * aligned with each other and with the column order.
     */
    protected final void bindItem(DatabaseStatement statement, MediaItem entity) {
        statement.clearBindings();
        String filehash = entity.getFilehash();
        if (filehash != null) {
            statement.bindString(1, filehash);
        }
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            statement.bindString(2, bunketName);
        }
        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(3, id.longValue());
        }
        String name = entity.getName();
        if (name != null) {
            statement.bindString(4, name);
        }
        String path = entity.getPath();
        if (path != null) {
            statement.bindString(5, path);
        }
        String backupStatus = entity.getBackupStatus();
        if (backupStatus != null) {
            statement.bindString(6, backupStatus);
        }
        statement.bindLong(7, entity.getCTime());
        statement.bindLong(8, entity.getMTime());
        String mime = entity.getMime();
        if (mime != null) {
            statement.bindString(9, mime);
        }
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            statement.bindString(10, parentkey);
        }
        String key = entity.getKey();
        if (key != null) {
            statement.bindString(11, key);
        }
        statement.bindDouble(12, entity.getPercent());
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            statement.bindString(13, remotepath);
        }
        String speed = entity.getSpeed();
        if (speed != null) {
            statement.bindString(14, speed);
        }
        String size = entity.getSize();
        if (size != null) {
            statement.bindString(15, size);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement statement, Object entity) {
        bindItem(statement, (MediaItem) entity);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds a new MediaItem from cursor columns offset to offset + 14. The locals column,
     * keyColumn and valueColumn are all just the running column index. Nullable columns are
     * checked with isNull first, and NOT NULL columns are read directly.
     */
    public MediaItem readMediaItem(Cursor cursor, int offset) {
        int column = offset + 0;
        String filehash = cursor.isNull(column) ? null : cursor.getString(column);
        column = offset + 1;
        String bunketName = cursor.isNull(column) ? null : cursor.getString(column);
        int keyColumn = offset + 2;
        Long id = cursor.isNull(keyColumn) ? null : Long.valueOf(cursor.getLong(keyColumn));
        keyColumn = offset + 3;
        String name = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
        keyColumn = offset + 4;
        String path = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
        keyColumn = offset + 5;
        String backupStatus = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
        int valueColumn = offset + 6;
        long cTime = cursor.getLong(valueColumn);
        // mTime is read straight from offset + 7 without going through the running index.
        long mTime = cursor.getLong(offset + 7);
        valueColumn = offset + 8;
        String mime = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 9;
        String parentkey = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 10;
        String key = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 11;
        double percent = cursor.getDouble(valueColumn);
        valueColumn = offset + 12;
        String remotepath = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 13;
        String speed = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
        valueColumn = offset + 14;
        // The size column at offset + 14 is read inline as the last argument. The argument order
        // must match the MediaItem constructor's parameter order.
        return new MediaItem(filehash, bunketName, id, name, path, backupStatus, cTime, mTime, mime, parentkey, key, percent, remotepath, speed, cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn));
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readKeyValue(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readMediaItem(cursor, offset);
    }

    /**
     * Same column layout as readMediaItem, written into an existing entity (used by refresh).
     */
    @Override
    protected void readEntity(Cursor cursor, Object target, int offset) {
        MediaItem entity = (MediaItem) target;
        entity.setFilehash(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBunketName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The long read here is boxed before being passed to setId; a NULL _id sets null.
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
    }

    /**
     * greenDAO's save uses this to choose between update (key present) and insert (key absent).
     */
    @Override
    protected boolean hasKey(Object entity) {
        return getEntityKey((MediaItem) entity) != null;
    }
}
