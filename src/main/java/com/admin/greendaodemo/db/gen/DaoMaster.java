/*
 * Builds and versions the SQLite schema for seven entity tables, and hands out sessions over it.
 * The OpenHelper subclasses open the database at SCHEMA_VERSION. On a fresh database, onCreate
 * calls createAllTables. DevOpenHelper answers any version change by dropping every table and
 * recreating it, which discards all stored rows. A DaoMaster wraps an open database and registers
 * a config for each DAO class. newSession passes those configs to a DaoSession, so every session
 * shares the master's database and column mappings.
 */
package com.admin.greendaodemo.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 5): knows all DAOs.
 */ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to DatabaseOpenHelper. A stored version lower than this makes the helper call
     * onUpgrade, so any change to a table's columns needs this number raised.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails if the table is already there. onCreate
        // passes false, so it relies on an empty database.
        ContainerBundleBeanDao.createTable(db, ifNotExists);
        FileItemDao.createTable(db, ifNotExists);
        FolderTempBeanDao.createTable(db, ifNotExists);
        MediaItemDao.createTable(db, ifNotExists);
        TransferItemDao.createTable(db, ifNotExists);
        WxCacheBeanDao.createTable(db, ifNotExists);
        WXFileItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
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
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS stops a table that is missing from failing the drop. onCreate(db) then recreates
            // them all.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SCHEMA_VERSION is fixed here, so every subclass opens the database at the same
            // version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase database) {
        // Wraps the Android database in greenDAO's Database interface, so both constructors end in
        // the same path.
        this(new StandardDatabase(database));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each call adds a config for that DAO class to daoConfigMap. DaoSession reads all seven
        // back by class, so a DAO left out here makes session construction throw.
        registerDaoClass(ContainerBundleBeanDao.class);
        registerDaoClass(FileItemDao.class);
        registerDaoClass(FolderTempBeanDao.class);
        // The four DAOs below extend the raw AbstractDao, so their class literals need the raw
        // Class type here.
        registerDaoClass((Class) MediaItemDao.class);
        registerDaoClass((Class) TransferItemDao.class);
        registerDaoClass((Class) WxCacheBeanDao.class);
        registerDaoClass((Class) WXFileItemDao.class);
    }
    

    public DaoSession newSession() {
        // Session scope caches each loaded entity by key, so reading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
