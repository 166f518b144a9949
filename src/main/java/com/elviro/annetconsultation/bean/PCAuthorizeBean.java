/*
 * Carries one PC-side authorization request or push message as plain string fields, with getters,
 * setters and a toString that lists all sixteen fields. Thirteen fields default to an empty string
 * and the three flags default to "0". Nothing is parsed or checked here, so counts, times and
 * flags stay text exactly as set.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 电脑端申请授权
 */
public class PCAuthorizeBean implements Serializable {

    /**
     * No field is null by default, so equals comparisons on them need no null check unless a
     * setter was passed null.
     */
    private String Type = "";
    private String RequestID = "";
    private String RespondID = "";
    private String PushGUID = "";
    private String AnnetKey = "";
    private String Name = "";
    private String TelNo = "";
    private String Reason = "";
    private String Hospital = "";
    /**
     * A day count held as text; it must be converted, for example with Integer.parseInt, before
     * any arithmetic, and the empty default would fail that conversion.
     */
    private String EffectiveDays = "";//天数
    private String SalesmanName = "";
    private String SalesmanTelNo = "";

    /**
     * Kept exactly as given; no time format is enforced here.
     */
    private String pushMsgTime = "";
    /**
     * The flags are strings, so test them with equals on "0" or "1"; any other value passed to a
     * setter is stored unchanged.
     */
    private String isSelf = "0";//是否为本机的消息
    private String isRead = "0";//是否已被查阅,"0", "1" 已查阅
    /**
     * Three states, not a boolean: code that only checks for "1" treats the "2" case, with a
     * request on record, the same as unauthorized.
     */
    private String isAuthorize = "0";//"0" 未授权 , "1" 已授权,"2" 未授权 但是有申请记录

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getRequestID() {
        return RequestID;
    }

    public void setRequestID(String requestID) {
        RequestID = requestID;
    }

    public String getRespondID() {
        return RespondID;
    }

    public void setRespondID(String respondID) {
        RespondID = respondID;
    }

    public String getPushGUID() {
        return PushGUID;
    }

    public void setPushGUID(String pushGUID) {
        PushGUID = pushGUID;
    }

    public String getAnnetKey() {
        return AnnetKey;
    }

    public void setAnnetKey(String annetKey) {
        AnnetKey = annetKey;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTelNo() {
        return TelNo;
    }

    public void setTelNo(String telNo) {
        TelNo = telNo;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String hospital) {
        Hospital = hospital;
    }

    public String getSalesmanName() {
        return SalesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        SalesmanName = salesmanName;
    }

    public String getSalesmanTelNo() {
        return SalesmanTelNo;
    }

    public void setSalesmanTelNo(String salesmanTelNo) {
        SalesmanTelNo = salesmanTelNo;
    }

    public String getPushMsgTime() {
        return pushMsgTime;
    }

    public void setPushMsgTime(String pushMsgTime) {
        this.pushMsgTime = pushMsgTime;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getIsAuthorize() {
        return isAuthorize;
    }

    public void setIsAuthorize(String isAuthorize) {
        this.isAuthorize = isAuthorize;
    }

    public String getEffectiveDays() {
        return EffectiveDays;
    }

    public void setEffectiveDays(String effectiveDays) {
        EffectiveDays = effectiveDays;
    }


    /**
     * Values appear in declaration order, each string value wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "PCAuthorizeBean{" +
                "Type='" + Type + '\'' +
                ", RequestID='" + RequestID + '\'' +
                ", RespondID='" + RespondID + '\'' +
                ", PushGUID='" + PushGUID + '\'' +
                ", AnnetKey='" + AnnetKey + '\'' +
                ", Name='" + Name + '\'' +
                ", TelNo='" + TelNo + '\'' +
                ", Reason='" + Reason + '\'' +
                ", Hospital='" + Hospital + '\'' +
                ", EffectiveDays='" + EffectiveDays + '\'' +
                ", SalesmanName='" + SalesmanName + '\'' +
                ", SalesmanTelNo='" + SalesmanTelNo + '\'' +
                ", pushMsgTime='" + pushMsgTime + '\'' +
                ", isSelf='" + isSelf + '\'' +
                ", isRead='" + isRead + '\'' +
                ", isAuthorize='" + isAuthorize + '\'' +
                '}';
    }
}
