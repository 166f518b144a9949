/*
 * Keeps the recent-conversations list in the recent table, one row per sessionId. save writes or
 * updates a row after special-casing ids that contain the $consultation$, $transconsultation$ or
 * $RecordDiscussion$ markers. getAll rebuilds the list by joining each row with group data from
 * DaoManager or friend data from CacheDaoManager. It may write completed names and icons back
 * through save and delete rows that isConsultation matches, so a read can change the table.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.LinkedList;

/**
 * 类描述：RecentDao
 */
public class RecentDao {

    private SQLiteDatabase db;
    private MessageDatabaseHelper helper;

    public RecentDao(Context c) {
        helper = new MessageDatabaseHelper(c);
        db = helper.getWritableDatabase();
    }

    /**
     * 保存最近聊天记录
     *
     * @param item 最近聊天个体对象
     */
    public void save(RecentItem item) {
        if (item == null) {
            Logger.logInfo("saveRecent ---- item == null");
            return;
        }
        // Empty ids are logged and dropped; the marker checks below decide whether the item is
        // skipped, rewritten without being stored, renamed, or stored as it is.
        String sessionId = item.getSessionId();
        if (CommonUtil.isEmpty(sessionId)) {
            Logger.logInfo("getAllRecentList ---- StringUtil.StringisEmpty(sessionId)");
            return;
        } else if (sessionId.contains("$consultation$")) {
            return;
        } else if (sessionId.contains("$transconsultation$")) {
            // 转诊会话只改写条目，不写入数据库
            String groupName = DaoManager.getInstance().getGroupDao().getGroupName(sessionId);
            // The group name is looked up with the original id before that id is overwritten;
            // getAll filters both the marker and the TransConsultation id, so such items never
            // come back from the table.
            item.setSessionId("TransConsultation");
            item.setMessage(groupName);
            item.setName("转诊申请");
            return;
        } else if (sessionId.contains("$RecordDiscussion$")) {
            // The group name replaces the item's name before it is stored; setSessionId here
            // writes back the value the item already holds.
            String groupName = DaoManager.getInstance().getGroupDao().getGroupName(sessionId);
            item.setSessionId(sessionId);
            item.setName(groupName);
        }
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        // A URL is put only when it is non-empty, so updating an existing row keeps the stored
        // icon when the new item has none.
        if (!CommonUtil.isEmpty(item.getHeadIconUrl())) {
            values.put("headIconUrl", item.getHeadIconUrl());
        }
        if (!CommonUtil.isEmpty(item.getTime() + "")) {
            values.put("time", item.getTime());
        }
        values.put("message", item.getMessage());
        values.put("messageType", item.getMessageType());
        values.put("sessionType", item.getSessionType());
        try {
            // Upsert: sessionId is added to the values only for an insert, because an update
            // already matches it in the where clause.
            if (exists(sessionId)) {
                db.update("recent", values, "sessionId=?", new String[]{sessionId});
            } else {
                values.put("sessionId", sessionId);
                db.insert("recent", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Rows are filtered by their sessionId marker and completed from other tables; rows whose
     * group or friend lookup returns null are left out of the result but kept in the table. On an
     * exception the items collected so far are returned, possibly unsorted, and the cursor is
     * closed in the finally block.
     */
    public LinkedList<RecentItem> getAll() {
        LinkedList<RecentItem> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from recent", null);
            while (cursor.moveToNext()) {
                String sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
                if (CommonUtil.isEmpty(sessionId)) {
                    Logger.logInfo("getAllRecentList ---- StringUtil.StringisEmpty(sessionId)");
                    continue;
                } else if (sessionId.contains("$consultation$")) {
                    Logger.logInfo("getAllRecentList ---- sessionId.contains(ConstantValue.CONSULTATION_NAME)");
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String headIconUrl = cursor.getString(cursor.getColumnIndex("headIconUrl"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                int messageType = cursor.getInt(cursor.getColumnIndex("messageType"));
                int sessionType = cursor.getInt(cursor.getColumnIndex("sessionType"));
                if (CommonUtil.isEmpty(sessionId)) {
                    continue;
                }
                // sessionType 1 takes its displayed name from the group record and ignores the
                // stored name.
                if (sessionType == 1) {
                    Group group = DaoManager.getInstance().getGroupDao().getGroup(sessionId);
                    if (group != null) {
                        RecentItem item = new RecentItem(sessionId, headIconUrl, group.getGroup_name(), message, time, messageType, sessionType);
                        list.add(item);
                    }
                } else if (sessionId.contains("$consultation$")) {
                    Logger.logInfo("会诊消息，过滤处理");
                } else if (sessionId.contains("$transconsultation$")
                        || sessionId.contains("TransConsultation")) {
                    Logger.logInfo("转诊消息，过滤处理");
                } else if (sessionId.contains("$RecordDiscussion$")) {
                    Group group = DaoManager.getInstance().getGroupDao().getGroup(sessionId);
                    if (group != null) {
                        RecentItem item = new RecentItem(sessionId, headIconUrl, group.getGroup_name(), message, time, messageType, sessionType);
                        list.add(item);
                    }
                } else if (!isConsultation(sessionId, name)) {
                    FriendsBaseInfoBean friendsBean = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByUserId(sessionId);
                    if (friendsBean != null) {
                        if (CommonUtil.isEmpty(headIconUrl)) {
                            headIconUrl = friendsBean.getHeadIconUrl();
                        }
                        if (CommonUtil.isEmpty(name) || sessionId.equals(name)) {
                            String name_ = friendsBean.getName();
                            if (!CommonUtil.isEmpty(name_)) {
                                name = name_;
                            }
                        }
                        RecentItem item = new RecentItem(sessionId, headIconUrl, name, message, time, messageType, sessionType);
                        save(item);
                        list.add(item);
                    }
                } else {
                    // Reached when isConsultation matches a consultation group, so that row is
                    // deleted from the table during the read.
                    delete(sessionId);
                }
            }
            if (list.size() > 0) {
                CommonUtil.sortRecentItems(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private boolean isConsultation(String sessionId, String name) {
        boolean flag = false;
        if (CommonUtil.isEmpty(sessionId)) {

            Logger.logInfo("StringUtil.StringisEmpty(sessionId)");
        } else if (CommonUtil.isEmpty(name)) {
            Logger.logInfo("StringUtil.StringisEmpty(name)");
        } else if (name.contains("@TGS#") && sessionId.contains("@TGS#")) {
            String name1 = DaoManager.getInstance().getGroupDao().getGroupName(sessionId);
            if (name1.contains("$consultation$")) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empty ids are logged and ignored; delete failures are logged rather than thrown.
     */
    public void delete(String sessionId) {
        if (CommonUtil.isEmpty(sessionId)) {
            Logger.logInfo("delRecent ---- StringUtil.StringisEmpty(sessionId)");
            return;
        }
        try {
            String[] args = {sessionId};
            db.delete("recent", "sessionId = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * True when at least one row matches; an empty id or a failed query gives false.
     */
    public boolean exists(String sessionId) {
        boolean exists = false;
        if (CommonUtil.isEmpty(sessionId)) {
            Logger.logInfo("isExist ---- StringUtil.StringisEmpty(sessionId)");
        } else {
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM recent WHERE sessionId = ?", new String[]{
                        sessionId
                });
                exists = cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
        return exists;
    }

    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    public void clear() {
        // With an empty where clause SQLiteDatabase.delete removes every row.
        db.delete("recent", "", null);
    }

    /**
     * Writes the item's icon URL over the stored one for the given id, so a null URL clears the
     * column; no row is added when the id is not present.
     */
    public synchronized void updateFaceUrl(String identifier, MessageItem item) {
        if (CommonUtil.isEmpty(identifier)) {
            Logger.logInfo("updateFaceUrlByUserId ---- StringUtil.StringisEmpty(identifier)");
            return;
        }
        if (item == null) {
            Logger.logInfo("updateFaceUrlByUserId ---- item == null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("headIconUrl", item.getHeadIconUrl());
        try {
            if (values.size() > 0) {
                db.update("recent", values, "sessionId = ?", new String[]{identifier});
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

}
