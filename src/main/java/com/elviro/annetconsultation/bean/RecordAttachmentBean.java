/*
 * Describes one medical-record attachment: its content type, remote URL, owner, recording length,
 * linked record id and client-side location, plus a success flag and a separate attachment id. The
 * eight-argument constructor fills every String field except usermedicalAttachmentId, which must
 * be set afterwards, and leaves isSuccess at false. Unlike the other beans, the String fields here
 * have no initialiser, so they are null until set.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 类名:RecordAttachmentBean
 * 电子病历-用于存储文件
 **/
public class RecordAttachmentBean implements Serializable{

    /**
     * Attribute : 文件属性
     * Type : 文件类型：0：jpg，1：MP3，2：pdf
     * Url : URL地址
     * Owner : 所属人
     * Flag :
     * VoiceTime : 音频文件时长，秒
     * RecordId : 关联ID
     * AttachmentLocal : 附件存放：客户端本地文件夹名
     */
    private String Attribute;//0：本人，1：孩子
    /**
     * Type is a code held in a String, so compare it against "0", "1" or "2" as strings, not
     * integers.
     */
    private String Type;//文件类型：0：jpg，1：MP3，2：pdf
    private String Url;//URL地址
    private String Owner;//所属人
    private String Flag;
    /**
     * Seconds are kept as text, so a caller needing a number must parse it, e.g. "12" into 12, and
     * handle null or non-numeric values.
     */
    private String VoiceTime;//音频文件时长，秒
    private String RecordId;//关联ID
    private String AttachmentLocal;//附件存放：客户端本地地址,用于发送给小组
    /**
     * A boxed Boolean: setSuccess(null) is accepted, and then using getSuccess() in an if
     * condition unboxes null and throws NullPointerException.
     */
    private Boolean isSuccess=false;//当录音成功时，则为true；当录音失败时，则为false；当没有录音时，也为true
    private String usermedicalAttachmentId;

    public RecordAttachmentBean(){

    }

    /**
     * All eight parameters are Strings, so arguments passed in the wrong order still compile and
     * land in the wrong fields.
     */
    public RecordAttachmentBean(String attribute, String type, String url, String owner,
                                String flag, String voiceTime, String recordId, String attachmentLocal) {
        Attribute = attribute;
        Type = type;
        Url = url;
        Owner = owner;
        Flag = flag;
        VoiceTime = voiceTime;
        RecordId = recordId;
        AttachmentLocal = attachmentLocal;
    }

    public String getAttribute() {
        return Attribute;
    }

    public void setAttribute(String attribute) {
        Attribute = attribute;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getVoiceTime() {
        return VoiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        VoiceTime = voiceTime;
    }

    public String getRecordId() {
        return RecordId;
    }

    public void setRecordId(String recordId) {
        RecordId = recordId;
    }

    public String getAttachmentLocal() {
        return AttachmentLocal;
    }

    public void setAttachmentLocal(String attachmentLocal) {
        AttachmentLocal = attachmentLocal;
    }

    /**
     * Named getSuccess/setSuccess rather than after the isSuccess field, so bean tools see a
     * property called "success".
     */
    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public String getUsermedicalAttachmentId() {
        return usermedicalAttachmentId;
    }

    public void setUsermedicalAttachmentId(String usermedicalAttachmentId) {
        this.usermedicalAttachmentId = usermedicalAttachmentId;
    }

    @Override
    public String toString() {
        return "RecordAttachmentBean{" +
                "Attribute='" + Attribute + '\'' +
                ", Type='" + Type + '\'' +
                ", Url='" + Url + '\'' +
                ", Owner='" + Owner + '\'' +
                ", Flag='" + Flag + '\'' +
                ", VoiceTime='" + VoiceTime + '\'' +
                ", RecordId='" + RecordId + '\'' +
                ", AttachmentLocal='" + AttachmentLocal + '\'' +
                ", isSuccess=" + isSuccess +
                ", usermedicalAttachmentId='" + usermedicalAttachmentId + '\'' +
                '}';
    }
}
