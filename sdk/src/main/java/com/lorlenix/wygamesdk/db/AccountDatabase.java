/*
 * SQLite helper for wy_sdk.db at schema version 1, shared through one instance built on first use.
 * The static methods open the database through getDb, which builds the helper from
 * SdkUtils.getContext on that first call. The SDK context must therefore be set before any account
 * or order call. onCreate makes the account table keyed by uid and the orders table that OrderDao
 * uses.
 */
package com.lorlenix.wygamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.wygamesdk.utils.SdkUtils;

/**
 * 本地数据库 wy_sdk.db：account 表保存登录过的账号，orders 表保存订单(见 OrderDao)
 */
public class AccountDatabase extends SQLiteOpenHelper {
    private static volatile AccountDatabase sInstance;

    private AccountDatabase(Context context) {
        super(context, "wy_sdk.db", null, 1);
    }

    static SQLiteDatabase getDb() {
        if (sInstance == null) {
            synchronized (AccountDatabase.class) {
                if (sInstance == null) {
                    sInstance = new AccountDatabase(SdkUtils.getContext());
                }
            }
        }
        // getWritableDatabase opens or creates the file on demand, and the helper caches the open
        // database across calls.
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (uid TEXT PRIMARY KEY, account TEXT, pwd TEXT, token TEXT, login_type TEXT, phone TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE orders (_id INTEGER PRIMARY KEY AUTOINCREMENT, cp_order_id TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 查询所有账号，最近登录的在前
     */
    public static Cursor queryAccounts() {
        // Returns an open Cursor that the caller must close; wrap it in AccountCursor to read the
        // rows.
        return getDb().query("account", null, null, null, null, null, "time DESC");
    }

    /**
     * 保存账号，uid 已存在时覆盖，登录时间为当前时间
     */
    public static void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("login_type", loginType);
        values.put("phone", phone);
        values.put("time", System.currentTimeMillis());
        // uid is the primary key, so CONFLICT_REPLACE swaps out the old row. The fresh time then
        // moves this account to the top of queryAccounts.
        getDb().insertWithOnConflict("account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void delete(String whereClause, String[] whereArgs) {
        getDb().delete("account", whereClause, whereArgs);
    }
}
