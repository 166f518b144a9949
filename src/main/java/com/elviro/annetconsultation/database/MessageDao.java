/*
 * Reads and writes chat messages in the SQLite table message through one writable connection
 * opened in the constructor and kept until close. saveMsg flattens a MessageItem and its AvMsgItem
 * into column values and either updates the row with the same messageId or inserts a new one;
 * getAllMsgs rebuilds items from the same columns, so the two must change together. Reads order
 * rows by the date column cast to an integer. saveMsg, the list reads and count log and swallow
 * errors, while the delete and update methods do not catch them.
 */
package com.elviro.annetconsultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.AvMsgItem;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息表 message 的读写，布尔列以 "1"/"0" 保存。
 */
public class MessageDao {

    /**
     * Shared by every method; none of them should be called after close().
     */
    private SQLiteDatabase db;
    private MessageDatabaseHelper helper;

    public MessageDao(Context c) {
        helper = new MessageDatabaseHelper(c);
        // Getting the writable database lets the helper create or upgrade the schema first, so the
        // table exists before any method runs.
        db = helper.getWritableDatabase();
    }

    /**
     * 已存在同一 messageId 的消息时更新该行，否则插入
     */
    public synchronized void saveMsg(MessageItem item) {
        ContentValues values = new ContentValues();
        values.put("messageId", item.getMsgId());
        values.put("messageType", item.getMsgType());
        values.put("headIconUrl", item.getHeadIconUrl());
        // The date is stored as the text of a long, which is why the queries cast it back: as text
        // "10" sorts before "9", cast to integer 9 comes first.
        values.put("date", String.valueOf(item.getDate()));
        values.put("isCome", item.isComMeg() ? "1" : "0");
        values.put("message", item.getMessage());
        values.put("isNew", item.getIsNew());
        values.put("messageSrc", item.getMessageSrc());
        values.put("messageLocal", item.getMessageLocal());
        values.put("voiceTime", item.getVoiceTime());
        values.put("isVread", item.isVread() ? "1" : "0");
        values.put("sessionId", item.getSessionId());
        values.put("identify", item.getIdentify());
        values.put("isSuccessSend", item.getIsSuccessSend());
        values.put("msgName", item.getMsgName());
        values.put("orgName", item.getOrgName());
        values.put("departmentName", item.getDepartmentName());
        values.put("recordId", item.getRecordId());
        values.put("recordTitle", item.getRecordTitle());
        values.put("recordMessage", item.getRecordMessage());
        values.put("recordFee", item.getRecordFee());
        values.put("recordRedirectId", item.getRecordRedirectId());
        // getAvMsg() must not be null; this line runs outside the try, so a null would throw to
        // the caller.
        AvMsgItem av = item.getAvMsg();
        values.put("avCreateTime", av.getAvCreateTime());
        values.put("avRoomId", av.getAvRoomId());
        // Anything other than Boolean.TRUE, null included, is stored as "0".
        values.put("avMsgIsValid", Boolean.TRUE.equals(av.getAvMsgIsValid()) ? "1" : "0");
        values.put("consultationId", av.getConsultationId());
        values.put("sameScreenRoomNo", av.getSameScreenRoomNo());
        values.put("sameScreenRoomPassWord", av.getSameScreenRoomPassWord());
        try {
            // A null messageId always inserts. Because the method is synchronized, on one
            // MessageDao the existence check and the write cannot interleave with another saveMsg;
            // two saves of id "m1" give one insert and then one update.
            if (item.getMsgId() != null && isExistMessage(item.getMsgId())) {
                // Updates every row with this messageId and overwrites all columns, isNew
                // included.
                db.update("message", values, "messageId = ?", new String[]{item.getMsgId()});
            } else {
                db.insert("message", null, values);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller is not told the message was not stored.
            Logger.logException(MessageDao.class, e);
        }
    }

    public boolean isExistMessage(String msgId) {
        // count returns 0 on a query error, so an error here makes saveMsg insert rather than
        // update.
        return count("SELECT _id FROM message WHERE messageId = ?", msgId) > 0;
    }

    public void delMsgById(String msgId) {
        db.delete("message", "messageId = ?", new String[]{msgId});
    }

    /**
     * 删除会话的全部消息（单聊的会话Id即对方用户Id）
     */
    public void deleteSessionMessages(String sessionId) {
        db.delete("message", "sessionId = ?", new String[]{sessionId});
    }

    /**
     * 删除会话中的音视频邀请消息
     */
    public void delAvMsgs(String sessionId) {
        // Audio/video invitations are the rows with a non-empty avRoomId; rows whose avRoomId is
        // NULL or an empty string are kept.
        db.delete("message", "sessionId = ? AND avRoomId IS NOT NULL AND avRoomId != ''", new String[]{sessionId});
    }

    public int getNewCount(String sessionId) {
        // Counts unread rows, those with isNew equal to 1, in one session.
        return count("SELECT _id FROM message WHERE sessionId = ? AND isNew = 1", sessionId);
    }

    public int getConsultNewCount(List<String> sessionIds) {
        // A null list gives 0, and each id counts as often as it appears: ["a", "a"] with 3 unread
        // in "a" gives 6.
        int total = 0;
        if (sessionIds != null) {
            for (String sessionId : sessionIds) {
                total += getNewCount(sessionId);
            }
        }
        return total;
    }

    public void clearNewCount(String sessionId) {
        ContentValues values = new ContentValues();
        values.put("isNew", 0);
        // Marks every message in the session as read in one update, whatever its previous isNew
        // value.
        db.update("message", values, "sessionId = ?", new String[]{sessionId});
    }

    /**
     * 语音消息标记为已听
     */
    public void updateReadState(String msgId, String sessionId) {
        ContentValues values = new ContentValues();
        values.put("isVread", "1");
        // Both ids must match, so a msgId from another session changes nothing.
        db.update("message", values, "messageId = ? AND sessionId = ?", new String[]{msgId, sessionId});
    }

    public void updateSendState(String msgId, int isSuccessSend) {
        ContentValues values = new ContentValues();
        values.put("isSuccessSend", isSuccessSend);
        db.update("message", values, "messageId = ?", new String[]{msgId});
    }

    /**
     * @return 会话中图片消息（类型 2）的图片地址，按时间先后
     */
    public List<String> getImgUrls(String sessionId) {
        List<String> urls = new ArrayList<>();
        // On a query error the list read so far is returned, possibly empty.
        try (Cursor cursor = db.rawQuery("SELECT messageSrc FROM message WHERE sessionId = ? AND messageType = 2 ORDER BY CAST(date AS INTEGER)",
                new String[]{sessionId})) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Logger.logException(MessageDao.class, e);
        }
        return urls;
    }

    /**
     * @return 会话中的全部消息，按时间先后
     */
    public List<MessageItem> getAllMsgs(String sessionId) {
        List<MessageItem> items = new ArrayList<>();
        // Errors are handled as in getImgUrls: a failure on some row ends the loop and returns the
        // items built before it.
        try (Cursor c = db.rawQuery("SELECT * FROM message WHERE sessionId = ? ORDER BY CAST(date AS INTEGER)",
                new String[]{sessionId})) {
            while (c.moveToNext()) {
                MessageItem item = new MessageItem();
                item.setMsgId(text(c, "messageId"));
                item.setMsgType(c.getInt(c.getColumnIndex("messageType")));
                item.setHeadIconUrl(text(c, "headIconUrl"));
                // getLong reads the text date back as a number, matching the String.valueOf in
                // saveMsg.
                item.setDate(c.getLong(c.getColumnIndex("date")));
                // Boolean columns are true only for the exact text "1".
                item.setComMeg("1".equals(text(c, "isCome")));
                item.setMessage(text(c, "message"));
                item.setIsNew(c.getInt(c.getColumnIndex("isNew")));
                item.setMessageSrc(text(c, "messageSrc"));
                item.setMessageLocal(text(c, "messageLocal"));
                item.setVoiceTime(c.getInt(c.getColumnIndex("voiceTime")));
                item.setVread("1".equals(text(c, "isVread")));
                item.setSessionId(text(c, "sessionId"));
                item.setIdentify(text(c, "identify"));
                item.setIsSuccessSend(c.getInt(c.getColumnIndex("isSuccessSend")));
                item.setMsgName(text(c, "msgName"));
                item.setOrgName(text(c, "orgName"));
                item.setDepartmentName(text(c, "departmentName"));
                item.setRecordId(text(c, "recordId"));
                item.setRecordTitle(text(c, "recordTitle"));
                item.setRecordMessage(text(c, "recordMessage"));
                item.setRecordFee(text(c, "recordFee"));
                item.setRecordRedirectId(text(c, "recordRedirectId"));
                // Every item read gets a fresh AvMsgItem, so items read here can go back to
                // saveMsg without a null check.
                item.setAvMsg(new AvMsgItem()
                        .setAvCreateTime(text(c, "avCreateTime"))
                        .setAvRoomId(text(c, "avRoomId"))
                        .setAvMsgIsValid("1".equals(text(c, "avMsgIsValid")))
                        .setConsultationId(text(c, "consultationId"))
                        .setSameScreenRoomNo(text(c, "sameScreenRoomNo"))
                        .setSameScreenRoomPassWord(text(c, "sameScreenRoomPassWord")));
                items.add(item);
            }
        } catch (Exception e) {
            Logger.logException(MessageDao.class, e);
        }
        return items;
    }

    private static String text(Cursor c, String column) {
        // Turns SQL NULL into an empty string, so a NULL avRoomId and an empty one read the same.
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private int count(String sql, String arg) {
        // Counts by fetching the matching _id rows and taking the cursor size rather than running
        // COUNT(*); try-with-resources closes the cursor.
        try (Cursor cursor = db.rawQuery(sql, new String[]{arg})) {
            return cursor.getCount();
        } catch (Exception e) {
            Logger.logException(MessageDao.class, e);
            return 0;
        }
    }

    public void close() {
        // Checking isOpen makes a second close() do nothing.
        if (db.isOpen()) {
            db.close();
        }
    }
}
