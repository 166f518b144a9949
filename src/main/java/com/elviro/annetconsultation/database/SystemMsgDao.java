/*
 * Records system messages in the system_msg table and tracks unread ones through the isRead
 * column. save inserts each item as a new row without a duplicate check, markAllRead sets every
 * unread row to 1, and countUnread counts the rows still at 0.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.IMSysMsgItem;
import com.elviro.annetconsultation.util.Logger;

/**
 * 类描述：SystemMsgDao
 */
public class SystemMsgDao {

    private SQLiteDatabase db;
    private MessageDatabaseHelper helper;

    public SystemMsgDao(Context c) {
        helper = new MessageDatabaseHelper(c);
        db = helper.getWritableDatabase();
    }

    /**
     * Each call adds a row, so saving the same item twice gives two rows; failures are logged, not
     * thrown.
     */
    public void save(IMSysMsgItem item) {
        ContentValues values = new ContentValues();
        try {
            values.put("msgType", item.getMsgType());
            values.put("msgSession", item.getMsgSession());
            values.put("isRead", item.getIsRead());
            values.put("requestTime", item.getRequestTime());
            db.insert("system_msg", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(SystemMsgDao.class, e);
        }
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        try {
            values.put("isRead", "1");
            // Only rows still at 0 are touched.
            db.update("system_msg", values, " isRead = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(SystemMsgDao.class, e);
        }
    }

    /**
     * Counts rows rather than distinct sessions: two unread messages from the same session give 2.
     * Returns 0 when the query fails.
     */
    public int countUnread() {
        int queryNumber = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT isRead from system_msg where isRead = 0 ", null);
            queryNumber = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(SystemMsgDao.class, e);
        }
        return queryNumber;
    }

    public void close() {
        if(db.isOpen()) {
            db.close();
        }
    }
}
