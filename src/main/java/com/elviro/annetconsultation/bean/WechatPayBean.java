/*
 * Holds the values of a payment request: app id, partner id, prepay id, nonce string, timestamp,
 * packagee, sign and out_trade_no, with getters for all but out_trade_no.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class WechatPayBean implements Serializable {
    private String appid = "";
    private String noncestr = "";
    private String packagee = "";
    private String partnerid = "";
    private String prepayid = "";
    /**
     * The sign is stored as received; nothing here computes or checks it, so changing another
     * field after setting it is not reflected in the sign.
     */
    private String sign = "";
    /**
     * The timestamp is a string, so any numeric form it needs is up to the code that fills it.
     */
    private String timestamp = "";
    private String out_trade_no = "";

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackagee() {
        return packagee;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPackagee(String packagee) {
        this.packagee = packagee;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
