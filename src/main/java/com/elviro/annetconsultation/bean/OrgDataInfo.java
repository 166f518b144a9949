/*
 * Carries an account, a token and an organization info string as one serializable unit; all three
 * start null. No serialVersionUID is declared, so Java computes one from the class shape.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 机构连接信息
 */
public class OrgDataInfo implements Serializable {

    private String dataAccount;

    private String dataToken;

    private String orgInfo;

    public String getDataAccount() {
        return dataAccount;
    }

    public void setDataAccount(String dataAccount) {
        this.dataAccount = dataAccount;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    public String getOrgInfo() {
        return orgInfo;
    }

    public void setOrgInfo(String orgInfo) {
        this.orgInfo = orgInfo;
    }

    /**
     * Unset fields print as the text null, since the values are concatenated directly.
     */
    @Override
    public String toString() {
        return "OrgDataInfo [dataAccount=" + dataAccount + ", dataToken="
                + dataToken + ", orgInfo=" + orgInfo + "]";
    }
}
