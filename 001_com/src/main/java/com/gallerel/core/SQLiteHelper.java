/*
 * Wraps one SQLite database handle behind a lazily built singleton and guards reads against
 * missing tables. queryTable checks sqlite_master once per table name, caches the names it finds,
 * and returns an EmptyCursor for absent tables. delete checks existence on every call instead. The
 * constructor reads the Application from UXImpl, so UXImpl must have its application set before
 * the first getInstance.
 */
package com.gallerel.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallerel.util.LogUtil;

import java.util.ArrayList;

/**
 * 数据库操作方法
 */
public class SQLiteHelper {

    public final SQLiteDatabase  database;
    /**
     * Holds the names confirmed to exist. Entries are only added, so a table dropped later still
     * bypasses the check.
     */
    public final ArrayList<String> tableNames = new ArrayList<>();

    private SQLiteHelper() {
        // Needs UXImpl's application to be set and to be a GalleRelApplication.
        this.database = new SQLDataBaseHelper(UXImpl.getInstance().getApplication()).getReadableDatabase();
    }

    public static volatile SQLiteHelper instance;

    /**
     * 单例实例构建
     */
    public static SQLiteHelper getInstance() {
        if (instance == null) {
            synchronized (SQLiteHelper.class) {
                if (instance == null) {
                    instance = new SQLiteHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 构建查询结果方法
     *
     * @param tableName   表名
     * @param queryArgs   查询字段
     * @param whereClause 查询条件
     * @param whereParams 参数
     * @param sortField   排序字段
     * @param limit       分页条件
     * @return 查询结果
     */
    public final Cursor queryTable(String tableName, String[] queryArgs, String whereClause, String[] whereParams, String sortField, String limit) {

        // 查询结果
        if (!tableNames.contains(tableName)) {

            // Counts rows in sqlite_master with type "table" and this name; the cursor is closed
            // in finally even if getCount throws.
            final Cursor result = database.query("sqlite_master", null, "type=? AND name =?", new String[]{"table", tableName}, null, null, null);
            final int count;
            try {
                count = result.getCount();
            } finally {
                result.close();
            }
            // An absent table yields a cursor with no rows rather than an exception, so caller
            // loops simply run zero times.
            if (count <= 0) {
                // 无此表信息，返回空对象
                return new EmptyCursor();
            } else {
                tableNames.add(tableName);
            }
        }
        return database.query(false, tableName, queryArgs, whereClause, whereParams, null, null, sortField, limit);
    }

    public long addRecord(String tableName, ContentValues data) {
        if (data == null || data.size() <= 0) {
            // -2 marks null or empty values and is distinct from the -1 that insert returns for a
            // failed insert.
            return -2;
        }

        LogHelper.log("addRecord : ", tableName, "SQLiteHelper");
        return database.insert(tableName, null, data);
    }

    public void execSQL(String sql) {
        try {
            LogUtil.i("SQLiteHelper", "execSQL: " + sql);
            // Errors are printed and swallowed here; the two-argument execSQL below lets them
            // propagate instead.
            database.execSQL(sql);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public boolean isTableExists(String tableName) {
        Cursor cursor = null;
        try {
            // Lists every table and compares names one by one, with no cache, so each call costs a
            // full sqlite_master scan.
            String sql = "SELECT name FROM sqlite_master WHERE type='table'";
            cursor  = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String currentTableName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    if (currentTableName.equals(tableName)) {
                        return true;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void execSQL(String sql, Object[] obj) {
        database.execSQL(sql, obj);
    }

    public Cursor query(String tableName, String[] queryArgs, String whereClause, String[] whereParams) {
        return queryTable(tableName, queryArgs, whereClause, whereParams, null, null);
    }

    public Cursor query(String tableName, String[] queryArgs, String whereClause, String[] whereParams, String sortField, String limit) {
        return queryTable(tableName, queryArgs, whereClause, whereParams, sortField, limit);
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public int delete(String tableName,String whereClause,String[] whereArgs){
        if (isTableExists(tableName)) {
            return database.delete(tableName,whereClause,whereArgs);
        } else {
            // -1 means the table was absent, so callers can tell it apart from 0 rows deleted.
            return -1;
        }
    }

}
