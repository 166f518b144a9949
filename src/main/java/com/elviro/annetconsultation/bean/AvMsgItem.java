/*
 * Carries the details of one video-call message: its creation time, room id, the consultation it
 * belongs to, and the shared-screen room number and password. Setters return this, so a message
 * can be filled in one chained expression. Validity is not kept as given; getAvMsgIsValid
 * recomputes it from the creation time every time it is read.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;

/**
 * 视频消息Item，记录消息的信息
 */
public class AvMsgItem {

    /**
     * 交谈消息创建时间
     */
    private String avCreateTime = "";

    /**
     * 交谈消息roomId
     */
    private String avRoomId = "";

    /**
     * 视频消息Item是否有效
     */
    private Boolean avMsgIsValid = false;

    /**
     * 交谈消息consultationItem
     */
    private String consultationId = "";

    /**
     * 同屏房间号
     */
    private String sameScreenRoomNo = "";

    /**
     * 同屏房间密码
     */
    private String sameScreenRoomPassWord = "";

    public String getAvCreateTime() {
        return avCreateTime;
    }

    public AvMsgItem setAvCreateTime(String avCreateTime) {
        this.avCreateTime = avCreateTime;
        return this;
    }

    /**
     * 会诊申请创建时间与当前时间经过比较，得到消息是否有效，如果有效显示头像界面，无效不显示
     *
     * @return avMsgIsValid 如果有效显示头像界面，无效不显示
     */
    public Boolean getAvMsgIsValid() {
        // Parses the stored creation time with CommonUtil.parseLongSafe and passes it to
        // DateUtil.getExpireTime. A null expiry returns false and leaves the field untouched.
        // Otherwise the message stays valid until the current time passes the expiry. For example,
        // with an expiry 5000 ms after now the difference is -5000, so the field becomes true;
        // once now is past it by any amount, it becomes false.
        Long creatTimeLong = CommonUtil.parseLongSafe(avCreateTime);
        Long nowTimeLong = System.currentTimeMillis();
        Long creatTime = DateUtil.getExpireTime(creatTimeLong);
        if (creatTime == null) {
            return false;
        } else {
            long betweenMiles = nowTimeLong - creatTime;
            if (betweenMiles > 0) {
                avMsgIsValid = false;
            } else {
                avMsgIsValid = true;
            }
        }
        // The recomputed value has just overwritten whatever setAvMsgIsValid stored.
        return avMsgIsValid;
    }

    /**
     * A value set here is replaced on the next getAvMsgIsValid call, unless the expiry comes back
     * null.
     */
    public AvMsgItem setAvMsgIsValid(Boolean avMsgIsValid) {
        this.avMsgIsValid = avMsgIsValid;
        return this;
    }

    public String getAvRoomId() {
        return avRoomId;
    }

    public AvMsgItem setAvRoomId(String avRoomId) {
        this.avRoomId = avRoomId;
        return this;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public AvMsgItem setConsultationId(String consultationId) {
        this.consultationId = consultationId;
        return this;
    }

    public String getSameScreenRoomNo() {
        return sameScreenRoomNo;
    }

    public AvMsgItem setSameScreenRoomNo(String sameScreenRoomNo) {
        this.sameScreenRoomNo = sameScreenRoomNo;
        return this;
    }

    public String getSameScreenRoomPassWord() {
        return sameScreenRoomPassWord;
    }

    public AvMsgItem setSameScreenRoomPassWord(String sameScreenRoomPassWord) {
        this.sameScreenRoomPassWord = sameScreenRoomPassWord;
        return this;
    }
}
