/*
 * Stores push notifications in the annet_push_msg table and reads them back per push type. save
 * inserts a row only when no row with the same patientSno and descJson exists, and saveAll wraps a
 * batch of saves in one transaction. Reads map every column into a PushBaseBean as a string and
 * return the list through CommonUtil.sortPushBeans. Read state lives in the isRead column: rows
 * count as unread while it is 0, and markRead and clearUnread set it to 1.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PushMsgDao {
    /**
     * Opened writable in the constructor and kept open until close.
     */
    private SQLiteDatabase db;
    private MessageDatabaseHelper helper;

    public PushMsgDao(Context c) {
        helper = new MessageDatabaseHelper(c);
        db = helper.getWritableDatabase();
    }

    /**
     * Deduplicates only on the pair patientSno and descJson, so a second push that differs only in
     * title or time is dropped. Insert failures are caught and logged here, not passed to the
     * caller.
     */
    public void save(PushBaseBean item) {
        if (!exists(item)) {
            try {
                ContentValues values = new ContentValues();
                values.put("type", item.getType());
                values.put("count", item.getCount());
                values.put("indexing", item.getIndex());
                values.put("hospitalCode", item.getHospitalCode());
                values.put("patientSno", item.getPatientSno());
                values.put("name", item.getName());
                values.put("bedNum", item.getBedNum());
                values.put("pushType", item.getPushType());
                values.put("title", item.getTitle());
                values.put("examineTime", item.getExamineTime());
                values.put("pushMsgTime", item.getPushMsgTime());
                values.put("descJson", item.getDescJson());
                values.put("isRead", item.getIsRead());
                db.insert("annet_push_msg", null, values);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(PushMsgDao.class, e);
            }
        }
    }

    /**
     * Returns false for a null item, and also when the query throws, because queryNumber stays 0;
     * in that case save goes on to try the insert.
     */
    public boolean exists(PushBaseBean item) {
        boolean flag = true;
        if (item == null) {
            flag = false;
        } else {
            int queryNumber = 0;
            try {
                String patientSno = item.getPatientSno();
                String descJson = item.getDescJson();
                Cursor cursor = db.rawQuery("SELECT * from annet_push_msg where patientSno = ? and descJson = ?", new String[]{
                        patientSno, descJson
                });
                queryNumber = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(PushMsgDao.class, e);
            }
            if (queryNumber <= 0) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Each save catches its own exceptions, so a row that fails does not roll back the others and
     * the transaction still commits. The duplicate checks run inside the same transaction and see
     * rows inserted earlier in the batch: a list holding two beans with equal patientSno and
     * descJson yields one row. Null or empty lists return before any transaction starts.
     */
    public void saveAll(final List<PushBaseBean> item) {
        if (item == null || item.size() < 1) return;
        try {
            // 开启事务
            db.beginTransaction();
            for (PushBaseBean push : item) {
                save(push);
            }
            // Without this call, endTransaction in the finally block rolls back every insert of
            // the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(FriendsBaseInfoDao.class, e);
        } finally {
            // 结束事务
            db.endTransaction();
        }
    }

    /**
     * Every column is read with getString, including count and isRead, so numeric values come back
     * as their text form. If the query or the mapping throws, the rows read so far are still
     * sorted and returned.
     */
    public List<PushBaseBean> getByPushType(int pushType) {
        List<PushBaseBean> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * from annet_push_msg where pushType = " + pushType, null);
            while (cursor.moveToNext()) {
                PushBaseBean bean = new PushBaseBean();
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String count = cursor.getString(cursor.getColumnIndex("count"));
                String index = cursor.getString(cursor.getColumnIndex("indexing"));
                String hospitalCode = cursor.getString(cursor.getColumnIndex("hospitalCode"));
                String patientSno = cursor.getString(cursor.getColumnIndex("patientSno"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String bedNum = cursor.getString(cursor.getColumnIndex("bedNum"));
                String pushType_ = cursor.getString(cursor.getColumnIndex("pushType"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String examineTime = cursor.getString(cursor.getColumnIndex("examineTime"));
                String pushMsgTime = cursor.getString(cursor.getColumnIndex("pushMsgTime"));
                String descJson = cursor.getString(cursor.getColumnIndex("descJson"));
                String isRead = cursor.getString(cursor.getColumnIndex("isRead"));
                bean.setType(type);
                bean.setCount(count);
                bean.setIndex(index);
                bean.setHospitalCode(hospitalCode);
                bean.setPatientSno(patientSno);
                bean.setName(name);
                bean.setBedNum(bedNum);
                bean.setPushType(pushType_);
                bean.setTitle(title);
                bean.setExamineTime(examineTime);
                bean.setPushMsgTime(pushMsgTime);
                bean.setDescJson(descJson);
                bean.setIsRead(isRead);
                list.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PushMsgDao.class, e);
        }
        return CommonUtil.sortPushBeans(list);
    }

    /**
     * Closes the shared handle if it is open; DaoManager.release discards this object right after.
     */
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Marks every row of this patient and push type as read, not just one message; pushType is
     * passed as text and matched against the column.
     */
    public void markRead(String patientSno, String pushType) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("isRead", "1");
            db.update("annet_push_msg", cv, "patientSno = ? and pushType = ?", new String[]{patientSno, pushType});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PushMsgDao.class, e);
        }
    }

    /**
     * Counts distinct patients with unread rows, not rows themselves: three unread pushes for two
     * patients give 2. Returns 0 when the query fails.
     */
    public int countUnread(int pushType) {
        int queryNumber = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT distinct patientSno from annet_push_msg where isRead = 0 and pushType = " + pushType, null);
            queryNumber = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PushMsgDao.class, e);
        }
        return queryNumber;
    }

    /**
     * Same column mapping and sorting as getByPushType, restricted to rows whose isRead is 0.
     */
    public List<PushBaseBean> getUnread(int pushType) {
        List<PushBaseBean> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * from annet_push_msg where isRead = 0 and pushType = " + pushType, null);
            while (cursor.moveToNext()) {
                PushBaseBean bean = new PushBaseBean();
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String count = cursor.getString(cursor.getColumnIndex("count"));
                String index = cursor.getString(cursor.getColumnIndex("indexing"));
                String hospitalCode = cursor.getString(cursor.getColumnIndex("hospitalCode"));
                String patientSno = cursor.getString(cursor.getColumnIndex("patientSno"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String bedNum = cursor.getString(cursor.getColumnIndex("bedNum"));
                String pushType_ = cursor.getString(cursor.getColumnIndex("pushType"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String examineTime = cursor.getString(cursor.getColumnIndex("examineTime"));
                String pushMsgTime = cursor.getString(cursor.getColumnIndex("pushMsgTime"));
                String descJson = cursor.getString(cursor.getColumnIndex("descJson"));
                String isRead = cursor.getString(cursor.getColumnIndex("isRead"));
                bean.setType(type);
                bean.setCount(count);
                bean.setIndex(index);
                bean.setHospitalCode(hospitalCode);
                bean.setPatientSno(patientSno);
                bean.setName(name);
                bean.setBedNum(bedNum);
                bean.setPushType(pushType_);
                bean.setTitle(title);
                bean.setExamineTime(examineTime);
                bean.setPushMsgTime(pushMsgTime);
                bean.setDescJson(descJson);
                bean.setIsRead(isRead);
                list.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PushMsgDao.class, e);
        }
        return CommonUtil.sortPushBeans(list);
    }

    /**
     * Marks all unread rows of the type as read and logs how many rows the update reported
     * changing; errors are logged rather than thrown.
     */
    public void clearUnread(int pushType) {
        final String type = "" + pushType;
        if (CommonUtil.isEmpty(type)) {
            Logger.logInfo(PushMsgDao.class, "clearNewCount ---- StringUtil.StringisEmpty(type)");
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("isRead", 1);
            int i = db.update("annet_push_msg", cv, "isRead = 0 and pushType = ?", new String[]{type});
            Logger.logInfo(PushMsgDao.class, "clearNewCount ---- " + type + "---- 更新了：" + i);
        } catch (Exception e) {
            Logger.logInfo(PCAuthorizeDao.class, "clearNewCount ---- " + e);
            e.printStackTrace();
        }
    }

}
