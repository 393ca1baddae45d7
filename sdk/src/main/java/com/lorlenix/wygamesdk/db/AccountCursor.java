/*
 * Cursor wrapper that turns the current row of the account table into an AccountInfo. It looks up
 * each column by the names AccountDatabase creates, so the cursor must be positioned on a row
 * before getAccountInfo is called.
 */
package com.lorlenix.wygamesdk.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * 把 account 表的当前行转为 AccountInfo
 */
public class AccountCursor extends CursorWrapper {
    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    public AccountInfo getAccountInfo() {
        return new AccountInfo(getString(getColumnIndex("uid")), getString(getColumnIndex("account")),
                getString(getColumnIndex("pwd")), getString(getColumnIndex("token")),
                getString(getColumnIndex("login_type")), getString(getColumnIndex("phone")),
                getLong(getColumnIndex("time")));
    }
}
