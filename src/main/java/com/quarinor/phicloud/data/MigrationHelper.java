/*
 * migrate works through the DAO classes in the order given, reading each table name and property
 * list through a DaoConfig. It uses tableExists, getColumns and createTable to decide what to
 * rebuild and which columns to carry over. The copy back is one INSERT ... SELECT from the temp
 * table, so row values never pass through Java.
 */
package com.quarinor.phicloud.data;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the rows of the given tables across a schema upgrade. Each table is renamed to a temp
 * table, created again in its new form by its DAO, the columns both forms share are copied back,
 * and the temp table is dropped. A column that is new and NOT NULL (a primitive field) gets 0.
 */
public class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";
    /**
     * Made on the first getInstance call and kept; the helper holds no other state, so every
     * caller shares it.
     */
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void migrate(Database db, Class<? extends AbstractDao>... daoClasses) {
        for (Class<? extends AbstractDao> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, (Class) daoClass);
            String table = config.tablename;
            String tempTable = table + TEMP_SUFFIX;
            if (!tableExists(db, table)) {
                // Nothing to keep: only make sure the new table is there.
                createTable(db, daoClass, true);
                continue;
            }
            // Clears a leftover temp table of the same name, which would otherwise make the rename
            // below fail.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + tempTable + "\"");
            // false, since the rename just freed the name; a table still present here would make
            // the create fail.
            createTable(db, daoClass, false);

            Set<String> oldColumns = getColumns(db, tempTable);
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            List<Object> args = new ArrayList<>();
            // Example: old columns A and B; new properties A, B, C (int) and D (String). into
            // becomes A,B,C, select becomes A,B,?, args holds one 0, and D stays NULL.
            for (Property property : config.properties) {
                String column = property.columnName;
                boolean kept = oldColumns.contains(column);
                if (!kept && !property.type.isPrimitive()) {
                    // A new nullable column stays NULL.
                    continue;
                }
                if (into.length() > 0) {
                    into.append(",");
                    select.append(",");
                }
                into.append("\"").append(column).append("\"");
                if (kept) {
                    select.append("\"").append(column).append("\"");
                } else {
                    select.append("?");
                    args.add(0);
                }
            }
            // Skipped when no property is either kept or primitive, since an empty column list is
            // not valid SQL; the old rows then go with the dropped temp table.
            if (into.length() > 0) {
                db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + select
                        + " FROM \"" + tempTable + "\"", args.toArray());
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
            Log.i(TAG, "migrated " + table);
        }
    }

    private boolean tableExists(Database db, String table) {
        // COUNT(*) always yields one row; moveToFirst guards the read anyway.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private Set<String> getColumns(Database db, String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    /** Calls the DAO's static createTable(Database, boolean), as DaoMaster.createAllTables does. */
    private void createTable(Database db, Class<?> daoClass, boolean ifNotExists) {
        try {
            // getMethod finds only a public createTable with exactly these parameter types; invoke
            // gets a null target because the method is static.
            Method method = daoClass.getMethod("createTable", Database.class, boolean.class);
            method.invoke(null, db, ifNotExists);
        } catch (Exception e) {
            // Any lookup or invocation failure stops the migration with an unchecked exception
            // carrying the cause.
            throw new RuntimeException("createTable failed for " + daoClass.getName(), e);
        }
    }
}
