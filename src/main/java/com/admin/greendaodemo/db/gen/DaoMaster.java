package com.admin.greendaodemo.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.a.a.a.d;

/** 
 * Master of DAO (schema version 5): knows all DAOs.
 */ 
public class DaoMaster extends org.a.a.b_2 {
    /**
     * Passed to the open helper. With DevOpenHelper, raising this number drops every table, and
     * all stored rows, on the next open.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.a.a.a.a_2 db, boolean ifNotExists) {
        ContainerBundleBeanDao.createTable(db, ifNotExists);
        FileItemDao.createTable(db, ifNotExists);
        FolderTempBeanDao.createTable(db, ifNotExists);
        MediaItemDao.createTable(db, ifNotExists);
        TransferItemDao.createTable(db, ifNotExists);
        WxCacheBeanDao.createTable(db, ifNotExists);
        WXFileItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.a.a.a.a_2 db, boolean ifExists) {
        ContainerBundleBeanDao.dropTable(db, ifExists);
        FileItemDao.dropTable(db, ifExists);
        FolderTempBeanDao.dropTable(db, ifExists);
        MediaItemDao.dropTable(db, ifExists);
        TransferItemDao.dropTable(db, ifExists);
        WxCacheBeanDao.dropTable(db, ifExists);
        WXFileItemDao.dropTable(db, ifExists);
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void a(org.a.a.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS stops a table that is missing from failing the drop. a(db) then recreates
            // them all.
            dropAllTables(db, true);
            a(db);
        }
    }
    
    public static abstract class OpenHelper extends org.a.a.a.b_2 {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.a.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because this runs on a new database or right after every table was
            // dropped.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase database) {
        this(new d(database));
    }
    
    public DaoMaster(org.a.a.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Every DAO registered here must also appear in createAllTables, dropAllTables and
        // DaoSession, which reads each config by class.
        a(ContainerBundleBeanDao.class);
        a(FileItemDao.class);
        a(FolderTempBeanDao.class);
        a(MediaItemDao.class);
        a(TransferItemDao.class);
        a(WxCacheBeanDao.class);
        a(WXFileItemDao.class);
    }
    

    public DaoSession newSession() {
        return new DaoSession(a, org.a.a.b.d.Session, c);
    }
    
}
