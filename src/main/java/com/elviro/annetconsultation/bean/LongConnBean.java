/*
 * Carries the server address, port, token, organisation code and user id needed to open a
 * long-lived connection, plus two flags for opening and closing it. The five connection values are
 * fixed at construction, and only the two flags can change afterwards.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class LongConnBean implements Serializable {

    /**
     * Nothing in this class reads or writes this field.
     */
    public static LongConnBean instance = null;
    private String strSvrIp;//长连接need
    private int nSvrPort;//长连接need
    private String strToken;//长连接need
    private String strOrgCode;//长连接need
    private String strUserID;//长连接need
    private boolean openLongConn = true; // 是否打开长连接
    /**
     * This flag is separate from openLongConn, and nothing here keeps the two opposite, so both
     * can be true at once.
     */
    private boolean closeLongConn = false;


    private LongConnBean(String strSvrIp, int nSvrPort, String strToken,
                         String strOrgCode, String strUserID) {
        super();
        this.strSvrIp = strSvrIp;
        this.nSvrPort = nSvrPort;
        this.strToken = strToken;
        this.strOrgCode = strOrgCode;
        this.strUserID = strUserID;
    }

    /**
     * Builds a new bean through the private constructor on every call and does not store it in
     * instance, so callers must keep the returned reference if they want to share one object.
     */
    public static LongConnBean getInstance(String strSvrIp, int nSvrPort, String strToken, String strOrgCode, String strUserID) {
        return new LongConnBean(strSvrIp, nSvrPort, strToken, strOrgCode, strUserID);
    }

    public String getStrSvrIp() {
        return strSvrIp;
    }

    public int getnSvrPort() {
        return nSvrPort;
    }

    public String getStrToken() {
        return strToken;
    }

    public String getStrOrgCode() {
        return strOrgCode;
    }

    public String getStrUserID() {
        return strUserID;
    }

    public boolean isOpenLongConn() {
        return openLongConn;
    }

    public void setOpenLongConn(boolean openLongConn) {
        this.openLongConn = openLongConn;
    }

    public boolean isCloseLongConn() {
        return closeLongConn;
    }

    public void setCloseLongConn(boolean closeLongConn) {
        this.closeLongConn = closeLongConn;
    }

    /**
     * Leaves out both flags.
     */
    @Override
    public String toString() {
        return "LongConnBean [strSvrIp=" + strSvrIp + ", nSvrPort=" + nSvrPort
                + ", strToken=" + strToken + ", strOrgCode=" + strOrgCode
                + ", strUserID=" + strUserID + "]";
    }

}
