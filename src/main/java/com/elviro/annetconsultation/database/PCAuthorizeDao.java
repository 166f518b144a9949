/*
 * Keeps authorization push messages in annet_pc_authorize_msg, keyed by pushGuid, and reads them
 * back as PCAuthorizeBean objects. savePCAuthorize upserts a message, using exists to choose
 * between update and insert, while markRead, updateAuthorize and clearNewCount each change one
 * column of stored rows. getPCAuthorizes and countUnread read the rows of one type. The first
 * returns them through CommonUtil.sortPcAuthorizeBeans, and the second counts those still unread.
 * The methods share the writable database opened in the constructor, which close releases, and
 * most of them log errors and fall back to a default or do nothing.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.tencent.ChatNotifier;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PCAuthorizeDao {
    private MessageDatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public PCAuthorizeDao(Context context) {
        dbHelper = new MessageDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Ignores a null bean and writes sixteen columns otherwise. A row with the same pushGuid is
     * overwritten and any other message is added as a new row, so a repeated push with a changed
     * isRead replaces the stored isRead. The check and the write are separate statements outside
     * any transaction.
     */
    public void savePCAuthorize(PCAuthorizeBean bean) {
        if (bean != null) {
            // The log line is written before the database call and is tagged with the ChatNotifier
            // class.
            Logger.logInfo(ChatNotifier.class, "保存认证推送消息成功----" + bean.toString());
            try {
                ContentValues values = new ContentValues();
                values.put("type",
                        bean.getType());
                values.put("requestId",
                        bean.getRequestID());
                values.put("respondId",
                        bean.getRespondID());
                values.put("pushGuid",
                        bean.getPushGUID());
                values.put("annetKey",
                        bean.getAnnetKey());
                values.put("name",
                        bean.getName());
                values.put("telNo",
                        bean.getTelNo());
                values.put("reason",
                        bean.getReason());
                values.put("hospital",
                        bean.getHospital());
                values.put("salesmanName",
                        bean.getSalesmanName());
                values.put("salesmanTelNo",
                        bean.getSalesmanTelNo());
                values.put("pushMsgTime",
                        bean.getPushMsgTime());
                values.put("EffectiveDays",
                        bean.getEffectiveDays());
                values.put("isSelf",
                        bean.getIsSelf());
                values.put("isRead",
                        bean.getIsRead());
                values.put("isAuthorize",
                        bean.getIsAuthorize());
                if (exists(bean.getPushGUID())) {
                    db.update("annet_pc_authorize_msg",
                            values, "pushGuid = ?",
                            new String[]{bean.getPushGUID()});
                } else {
                    db.insert("annet_pc_authorize_msg",
                            null, values);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(PCAuthorizeDao.class, e);
            }
        }
    }

    /**
     * type is an int, so it goes into the SQL text as its decimal digits: type 2 gives "where type
     * = 2". Each row becomes a bean with all sixteen columns copied as strings. The list, which
     * may be partial after an error, is passed to CommonUtil.sortPcAuthorizeBeans and that result
     * is returned.
     */
    public List<PCAuthorizeBean> getPCAuthorizes(int type) {
        List<PCAuthorizeBean> arrayList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * from annet_pc_authorize_msg where type = " + type, null);

            while (cursor.moveToNext()) {
                PCAuthorizeBean authorizeBean = new PCAuthorizeBean();

                String rowType = cursor.getString(cursor
                        .getColumnIndex("type"));
                String requestId = cursor
                        .getString(cursor
                                .getColumnIndex("requestId"));
                String respondId = cursor
                        .getString(cursor
                                .getColumnIndex("respondId"));
                String pushGUID = cursor.getString(cursor
                        .getColumnIndex("pushGuid"));
                String annetKey = cursor.getString(cursor
                        .getColumnIndex("annetKey"));
                String name = cursor.getString(cursor
                        .getColumnIndex("name"));
                String telNo = cursor.getString(cursor
                        .getColumnIndex("telNo"));
                String reason = cursor.getString(cursor
                        .getColumnIndex("reason"));
                String hospital = cursor.getString(cursor
                        .getColumnIndex("hospital"));
                String salesmanName = cursor.getString(cursor
                        .getColumnIndex("salesmanName"));
                String salesmanTelNo = cursor.getString(cursor
                        .getColumnIndex("salesmanTelNo"));
                String pushMsgTime = cursor.getString(cursor
                        .getColumnIndex("pushMsgTime"));
                String isSelf = cursor.getString(cursor
                        .getColumnIndex("isSelf"));
                String isRead = cursor.getString(cursor
                        .getColumnIndex("isRead"));
                String isAuthorize = cursor.getString(cursor
                        .getColumnIndex("isAuthorize"));
                String effectiveDays = cursor.getString(cursor
                        .getColumnIndex("EffectiveDays"));
                authorizeBean.setType(rowType);
                authorizeBean.setRequestID(requestId);
                authorizeBean.setRespondID(respondId);
                authorizeBean.setPushGUID(pushGUID);
                authorizeBean.setAnnetKey(annetKey);
                authorizeBean.setName(name);
                authorizeBean.setTelNo(telNo);
                authorizeBean.setReason(reason);
                authorizeBean.setHospital(hospital);
                authorizeBean.setSalesmanName(salesmanName);
                authorizeBean.setSalesmanTelNo(salesmanTelNo);
                authorizeBean.setPushMsgTime(pushMsgTime);
                authorizeBean.setIsSelf(isSelf);
                authorizeBean.setIsRead(isRead);
                authorizeBean.setIsAuthorize(isAuthorize);
                authorizeBean.setEffectiveDays(effectiveDays);
                arrayList.add(authorizeBean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PCAuthorizeDao.class, e);
        }
        return CommonUtil.sortPcAuthorizeBeans(arrayList);
    }

    /**
     * Counts rows of the given type whose isRead is 0, using the cursor's row count. Rows with a
     * NULL isRead are not counted, and any error yields 0.
     */
    public int countUnread(int type) {
        Cursor cursor = null;
        int unRead = 0;
        try {
            cursor = db.rawQuery("SELECT isRead from annet_pc_authorize_msg where isRead = 0 and type = " + type, null);

            unRead = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PCAuthorizeDao.class, e);
        } finally {
            // Closed in finally, so the cursor is released whether or not the query failed.
            if (cursor != null) {
                cursor.close();
            }
        }

        return unRead;
    }

    /**
     * Closes the shared handle, and later calls on this instance meet a closed database.
     */
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Sets isRead to 1 for the row with this pushGuid, which removes it from countUnread. An
     * unknown pushGuid changes nothing.
     */
    public void markRead(String push_guid) {
        try {
            ContentValues values = new ContentValues();
            values.put("isRead", 1);
            db.update("annet_pc_authorize_msg", values,
                    "pushGuid = ?",
                    new String[]{push_guid});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PCAuthorizeDao.class, e);
        }
    }

    /**
     * Replaces only isAuthorize for the matching pushGuid. The value is stored as given, without
     * checking what it contains.
     */
    public void updateAuthorize(String pushGUID, String isAuthorize) {
        try {
            ContentValues values = new ContentValues();
            values.put("isAuthorize", isAuthorize);
            db.update("annet_pc_authorize_msg", values,
                    "pushGuid = ?",
                    new String[]{pushGUID});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PCAuthorizeDao.class, e);
        }
    }

    /**
     * True when one or more rows carry this pushGuid. An error leaves count at 0, so the answer is
     * false and savePCAuthorize would insert.
     */
    public boolean exists(String pushGUID) {
        boolean hasGroup = false;
        int count = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM annet_pc_authorize_msg where pushGuid=?", new String[]{pushGUID});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(PCAuthorizeDao.class, e);
        }
        if (count <= 0) {
            hasGroup = false;
        } else {
            hasGroup = true;
        }

        return hasGroup;
    }


    /**
     * 将指定类型的未读认证消息标记为已读
     */
    public void clearNewCount(int type) {

        if (CommonUtil.isEmpty(type+"")) {
            Logger.logInfo(PCAuthorizeDao.class,"clearNewCount ---- StringUtil.StringisEmpty(type)");
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("isRead", 1);
            // One update marks every unread row of this type as read. The type is bound as its
            // string form, so 3 becomes "3", and the number of changed rows is only logged, not
            // returned.
            int result = db.update("annet_pc_authorize_msg", values, "isRead = 0 and type = ?", new String[]{type+""});
            Logger.logInfo(PCAuthorizeDao.class,"clearNewCount ---- "+type+"---- 更新了："+result);
        }catch (Exception e){
            // Errors here go to the info log, while the other methods in this class use
            // Logger.logException.
            Logger.logInfo(PCAuthorizeDao.class,"clearNewCount ---- "+ e);
            e.printStackTrace();
        }
    }
}
