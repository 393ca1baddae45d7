/*
 * Static access to the orders table through the shared AccountDatabase connection: delete rows,
 * read all rows, and set a status by cp_order_id.
 */
package com.lorlenix.wygamesdk.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * orders 表(_id, cp_order_id, status)的读写
 */
public class OrderDao {

    public static void delete(String whereClause, String[] whereArgs) {
        AccountDatabase.getDb().delete("orders", whereClause, whereArgs);
    }

    /**
     * 查询所有订单，第 1 列为 cp_order_id
     */
    public static Cursor queryAll() {
        return AccountDatabase.getDb().query("orders", new String[]{"_id", "cp_order_id", "status"}, null, null, null, null, null);
    }

    public static void updateStatus(String docId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches on cp_order_id, not _id. Every row with that id gets the new status, and no row
        // changes if the id is absent.
        AccountDatabase.getDb().update("orders", values, "cp_order_id = ?", new String[]{docId});
    }
}
