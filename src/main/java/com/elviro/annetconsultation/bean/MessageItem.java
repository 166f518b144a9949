/*
 * Holds one chat message as a serializable value object. Each constructor fills one of two field
 * sets: media paths plus message id, or the text sent to the server. Everything else is set
 * through setters. Unset fields keep their defaults: received (isComMeg true), isVread true,
 * isSuccessSend 1, chat type 0 and empty display strings. setIdentify is the only setter that also
 * changes other fields, using the user id held by SessionCache. getAvMsg recreates the audio/video
 * part whenever it is null, so callers can read it without a null check.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.session.SessionCache;

import java.io.Serializable;

public class MessageItem implements Serializable {
    /**
     * A fixed version id keeps previously serialized instances readable as long as field changes
     * stay compatible with Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private int msgType;
    private long date;
    private String message;// 实际发送到服务器的内容
    private String messageLocal;
    private String messageSrc;//sd卡的图片路径
    /**
     * Defaults to true, so every message counts as received until setComMeg(false) or a matching
     * setIdentify says otherwise.
     */
    private boolean isComMeg = true;// 是否为收到的消息
    private boolean isImageSend;//是否是上传图片
    private boolean isVread = true;

    private String msgId;// 消息Id
    private String group_id;
    private String identify;
    private String sessionId;

    private int voiceTime; //语音时长
    private int isNew;
    private int isSuccessSend = 1; // 默认为1, 0表示不成功 1.表示成功

    private int chatType = 0;// 聊天会话类型-默认为0
    private String headIconUrl = "";
    private String msgName = ""; //聊天界面展示的名字
    private String orgName;//机构名称
    private String departmentName;//科室名称

    //InquiryRecordDetail-inquiry join record
    private String recordTitle = "";
    private String recordMessage = "";

    //InquiryRecordDetail-inquiry cancel record
    private String recordId = "";
    private String recordFee = "";
    private String recordRedirectId = "";

    /**
     * Starts as an empty AvMsgItem, so a fresh message never returns null from getAvMsg.
     */
    private AvMsgItem avMsg = new AvMsgItem();

    /**
     * Leaves every field at its declared default; callers then fill the message through the
     * setters.
     */
    public MessageItem() {

    }

    /**
     * Builds a media message: it fills messageSrc, messageLocal and msgId but leaves message null.
     * A null headIconUrl replaces the empty-string default, since every argument is stored as
     * given.
     */
    public MessageItem(int msgType, long date, String messageSrc, String messageLocal,
                       String headIconUrl, boolean isComMeg, int isNew, String sessionId, String msgId, int chatType) {
        this.msgType = msgType;
        this.date = date;
        this.messageSrc = messageSrc;
        this.messageLocal = messageLocal;
        this.headIconUrl = headIconUrl;
        this.isComMeg = isComMeg;
        this.isNew = isNew;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.chatType = chatType;
    }

    /**
     * Builds a text message from message alone; msgId, messageSrc and messageLocal stay null until
     * set. As with the other constructor, a null headIconUrl overrides the empty default.
     */
    public MessageItem(int msgType, long date, String message,
                       String headIconUrl, boolean isComMeg, int isNew, String sessionId, int chatType) {

        this.msgType = msgType;
        this.date = date;
        this.message = message;
        this.headIconUrl = headIconUrl;
        this.isComMeg = isComMeg;
        this.isNew = isNew;
        this.sessionId = sessionId;
        this.chatType = chatType;
    }

    public String getMessageSrc() {
        return messageSrc;
    }

    public void setMessageSrc(String messageSrc) {
        this.messageSrc = messageSrc;
    }

    public boolean isImageSend() {
        return isImageSend;
    }

    public void setImageSend(boolean imageSend) {
        isImageSend = imageSend;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public boolean isVread() {
        return isVread;
    }

    public void setVread(boolean vread) {
        isVread = vread;
    }


    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessageLocal() {
        return messageLocal;
    }

    public void setMessageLocal(String messageLocal) {
        this.messageLocal = messageLocal;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public boolean isComMeg() {
        return isComMeg;
    }

    /**
     * Setting this after setIdentify overrides the outgoing flag that setIdentify may have just
     * applied, so call order decides the final value.
     */
    public void setComMeg(boolean isComMeg) {
        this.isComMeg = isComMeg;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getIdentify() {
        return identify;
    }

    /**
     * Besides storing the sender, compares it with SessionCache.getUserId(). On a match it forces
     * isComMeg to false and isNew to 0, so a message the current user sent is shown as outgoing
     * and not new. On no match both flags keep their prior values rather than being reset to true.
     * A null identify is stored and never matches, because equals returns false for null.
     */
    public void setIdentify(String identify) {
        this.identify = identify;

        if (SessionCache.getUserId().equals(identify)) {
            setComMeg(false);
            setIsNew(0);
        }
    }

    public int getIsSuccessSend() {
        return isSuccessSend;
    }

    public void setIsSuccessSend(int isSuccessSend) {
        this.isSuccessSend = isSuccessSend;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }


    public String getMsgName() {
        return msgName;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public String getRecordMessage() {
        return recordMessage;
    }

    public void setRecordMessage(String recordMessage) {
        this.recordMessage = recordMessage;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordFee() {
        return recordFee;
    }

    public void setRecordFee(String recordFee) {
        this.recordFee = recordFee;
    }

    public String getRecordRedirectId() {
        return recordRedirectId;
    }

    public void setRecordRedirectId(String recordRedirectId) {
        this.recordRedirectId = recordRedirectId;
    }

    /**
     * Lazily replaces a null part, for example after setAvMsg(null), with a fresh AvMsgItem and
     * keeps it. Later calls then return that same instance.
     */
    public AvMsgItem getAvMsg() {
        if (avMsg == null) {
            avMsg = new AvMsgItem();
        }
        return avMsg;
    }

    public void setAvMsg(AvMsgItem avMsg) {
        this.avMsg = avMsg;
    }

    /**
     * Lists every field except avMsg; null strings print as null inside the quotes.
     */
    @Override
    public String toString() {
        return "MessageItem{" +
                "msgType=" + msgType +
                ", date=" + date +
                ", message='" + message + '\'' +
                ", messageLocal='" + messageLocal + '\'' +
                ", messageSrc='" + messageSrc + '\'' +
                ", isComMeg=" + isComMeg +
                ", isImageSend=" + isImageSend +
                ", isVread=" + isVread +
                ", msgId='" + msgId + '\'' +
                ", group_id='" + group_id + '\'' +
                ", identify='" + identify + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", voiceTime=" + voiceTime +
                ", isNew=" + isNew +
                ", isSuccessSend=" + isSuccessSend +
                ", chatType=" + chatType +
                ", headIconUrl='" + headIconUrl + '\'' +
                ", msgName='" + msgName + '\'' +
                ", orgName='" + orgName + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", recordTitle='" + recordTitle + '\'' +
                ", recordMessage='" + recordMessage + '\'' +
                ", recordId='" + recordId + '\'' +
                ", recordFee='" + recordFee + '\'' +
                ", recordRedirectId='" + recordRedirectId + '\'' +
                '}';
    }
}
