/*
 * Holds the fields of a custom notification message: the consultation it concerns, a notice code,
 * the sender id, the receiver ids and a timestamp. All are strings that default to empty, so a
 * notice missing a field reads as an empty value rather than null. Nothing here parses the code,
 * the time or the receivers.
 */
package com.elviro.annetconsultation.bean;

/**
 * 自定义消息实体类（通知）
 */

public class CustomNoticeMsgBean {

    /**
     * 会诊单号
     */
    private String consultationId = "";

    /**
     * 通知码
     */
    private String noticeCode = "";

    /**
     * 发送方Id
     */
    private String senderId = "";

    /**
     * 接收方Id
     */
    private String receiveIds = "";

    /**
     * 时间戳
     */
    private String timeStamp = "";

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getNoticeCode() {
        return noticeCode;
    }

    public void setNoticeCode(String noticeCode) {
        this.noticeCode = noticeCode;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Keeps all receivers in a single string exactly as stored; this class never splits it into
     * separate ids.
     */
    public String getReceiveIds() {
        return receiveIds;
    }

    public void setReceiveIds(String receiveIds) {
        this.receiveIds = receiveIds;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Quotes each value, so empty fields appear as ''.
        return "CustomNoticeMsgBean{" +
                "consultationId='" + consultationId + '\'' +
                ", noticeCode='" + noticeCode + '\'' +
                ", senderId='" + senderId + '\'' +
                ", receiveIds='" + receiveIds + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                '}';
    }
}
