/*
 * Defines the local SQLite database file and its schema: the table from LogUtil.getSql plus tables
 * for SMS records, pay orders, events and work orders. onCreate builds them on first open.
 * onUpgrade reruns the same statements whenever the stored version is lower than 8.
 */
package com.gallerel.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallerel.util.LogUtil;

public class SQLDataBaseHelper extends SQLiteOpenHelper {

    public SQLDataBaseHelper(Context context) {
        // Raising this version number is what makes Android call onUpgrade on devices that hold an
        // older file.
        super(context, "gallerel_data_e.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(LogUtil.getSql());
        LogUtil.i("SQLDataBaseHelper","onCreate");

        sqLiteDatabase.execSQL("create table if not exists uxsms(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "mobile TEXT NOT NULL," +
                "date TEXT NOT NULL);");

        sqLiteDatabase.execSQL("create table if not exists ux_pay_order_infos(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "orderId TEXT NOT NULL," +
                "openId TEXT NOT NULL," +
                "info TEXT NOT NULL," +
                "createTime INTEGER NOT NULL," +
                "route int NOT NULL," +
                "paymentAmount TEXT NOT NULL);");
        LogUtil.i("SQLDataBaseHelper","create pay_order_info 00");

        // No primary key is declared here or in ux_work_order_info, so SQLite's implicit rowid is
        // the only row identity.
        sqLiteDatabase.execSQL("create table if not exists ux_tf_events(" +
                "eventKey TEXT NOT NULL," +
                "info TEXT NOT NULL," +
                "eventType int NOT NULL," +
                "eventTime INTEGER NOT NULL," +
                "status1 int NOT NULL," +
                "status2 int NOT NULL);");
        LogUtil.i("SQLDataBaseHelper","create ux_tf_events 00");

        sqLiteDatabase.execSQL("create table if not exists ux_work_order_info(" +
                "subAccId TEXT NOT NULL," +
                "last_rea_time INTEGER NOT NULL," +
                "work_order_id TEXT NOT NULL);");
        LogUtil.i("SQLDataBaseHelper","create ux_work_order_info 00");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i("SQLDataBaseHelper","onUpgrade " + oldVersion + " " + newVersion);
        // Every statement uses "if not exists", so tables missing from an older file get created,
        // while existing tables and their columns stay as they are. A column added to a definition
        // here will not reach a table that already exists.
        if (oldVersion < newVersion) {
            db.execSQL(LogUtil.getSql());
            LogUtil.i("SQLDataBaseHelper","onCreate");

            // These statements must match those in onCreate, or fresh and upgraded installs end up
            // with different schemas.
            db.execSQL("create table if not exists uxsms(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "mobile TEXT NOT NULL," +
                    "date TEXT NOT NULL);");

            db.execSQL("create table if not exists ux_pay_order_infos(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "orderId TEXT NOT NULL," +
                    "openId TEXT NOT NULL," +
                    "info TEXT NOT NULL," +
                    "createTime INTEGER NOT NULL," +
                    "route int NOT NULL," +
                    "paymentAmount TEXT NOT NULL);");
            LogUtil.i("SQLDataBaseHelper","create pay_order_info 00");

            db.execSQL("create table if not exists ux_tf_events(" +
                    "eventKey TEXT NOT NULL," +
                    "info TEXT NOT NULL," +
                    "eventType int NOT NULL," +
                    "eventTime INTEGER NOT NULL," +
                    "status1 int NOT NULL," +
                    "status2 int NOT NULL);");
            LogUtil.i("SQLDataBaseHelper","create ux_tf_events 00");

            db.execSQL("create table if not exists ux_work_order_info(" +
                    "subAccId TEXT NOT NULL," +
                    "last_rea_time INTEGER NOT NULL," +
                    "work_order_id TEXT NOT NULL);");
            LogUtil.i("SQLDataBaseHelper","create ux_work_order_info 00");
        }
    }

}
