/*
 * Holds one process-wide greenDAO DaoMaster and DaoSession in static fields and hands them out
 * lazily. getDaoSession builds the master through initDaoMaster when needed, then opens a session
 * from it. closeSession drops both, so the next getDaoSession call reopens the database, possibly
 * under a different name. onUpgrade runs the parent's upgrade first and then migrates the file and
 * transfer tables.
 */
package com.quarinor.phicloud.data;

import android.content.Context;
import android.util.Log;

import com.admin.greendaodemo.db.gen.DaoMaster;
import com.admin.greendaodemo.db.gen.DaoSession;
import com.admin.greendaodemo.db.gen.FileItemDao;
import com.admin.greendaodemo.db.gen.TransferItemDao;

import org.greenrobot.greendao.database.Database;

public class DaoOpenHelper extends DaoMaster.DevOpenHelper {
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * 通过dbName来创建新数据库
     * @param context 上下文
     * @param dbName 数据库名称 dbName
     * @return 创建好的数据库
     */
    public static DaoMaster initDaoMaster(Context context, String dbName) {
        // dbName only takes effect when no master exists yet; later calls return the cached master
        // whatever name they pass.
        if(daoMaster==null){
            Log.i("fcr","dbName"+dbName);
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, dbName, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * 关闭Session
     */
    public static void closeSession() {
        if (daoSession != null) {
            daoSession.clearIdentityScopes();
            daoSession = null;
        }
        if (daoMaster != null) {
            daoMaster = null;
        }
    }

    /**
     * 获取数据库Session对象
     * @return Session对象
     */
    public static DaoSession getDaoSession(Context context, String dbName) {
        Log.i("fcr","daoSession:::"+daoSession);
        // Once a session exists, both arguments are ignored: a call with another dbName still
        // returns the session opened for the first name until closeSession runs.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = DaoOpenHelper.initDaoMaster(context,dbName);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        Log.i("fcr",oldVersion+"---先前和更新之后的版本---"+newVersion);
        // Migration runs only when the version actually increases, and always after the parent's
        // upgrade has already run.
        if (oldVersion<newVersion){
            // 升级时迁移文件表和传输表
            Log.i("fcr",oldVersion+"---先前和更新之后的版本---"+newVersion);
            MigrationHelper.getInstance().migrate(db, FileItemDao.class,TransferItemDao.class);
        }

    }

    protected DaoOpenHelper() { super(null, null, null); }
}
