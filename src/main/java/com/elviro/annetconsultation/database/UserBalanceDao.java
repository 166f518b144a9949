/*
 * Reads and clears the single user balance record kept in userbalance_table of the user database,
 * which the constructor opens writable.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserBalanceBean;

/**
 * 类描述：UserBalanceDao
 */
public class UserBalanceDao {
    private UserDatabaseHelper helper;
    private SQLiteDatabase db;
    public UserBalanceDao(Context c) {
        helper = new UserDatabaseHelper(c);
        db = helper.getWritableDatabase();
    }

    public void clear() {
        // An empty where clause makes SQLiteDatabase.delete remove every row.
        db.delete("userbalance_table", "", null);
    }

    /**
     * Maps only the first row, since the loop ends with break after one pass and any extra rows
     * are ignored. On an empty table moveToFirst is false, so a new bean with unset fields is
     * returned, never null.
     */
    public UserBalanceBean getBalance() {
        Cursor cursor = db.rawQuery("select * from userbalance_table", null);
        UserBalanceBean bean = new UserBalanceBean();
        while (cursor.moveToFirst()) {
            String userId = cursor.getString(cursor.getColumnIndex("userId"));
            String effectiveBalance = cursor.getString(cursor.getColumnIndex("effectiveBalance"));
            String totalBalance = cursor.getString(cursor.getColumnIndex("totalBalance"));
            bean.setUserId(userId);
            bean.setEffectiveBalance(effectiveBalance);
            bean.setTotalBalance(totalBalance);
            break;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
