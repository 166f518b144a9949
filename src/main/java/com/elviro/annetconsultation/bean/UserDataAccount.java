/*
 * Holds one user's data account record: its own id, the owning user id, the account's org code,
 * the account name and a transfer token, all as plain strings. They are set through the full
 * constructor or one setter at a time. No field is checked or derived here, and toString prints
 * all five in declaration order.
 */
package com.elviro.annetconsultation.bean;

/**
 * 用户数据账户表
 */
public class UserDataAccount {
    private String userDataAccountId = "";  //用户数据帐号主键
    private String userId = "";             //用户主键
    private String orgCode = "";            //数据帐号机构
    private String dataAccount = "";        //数据帐号
    private String dataToken = "";          //网络传输令牌

    /**
     * Leaves every field at its empty-string default, so getters on a fresh instance return ""
     * rather than null.
     */
    public UserDataAccount() {
    }


    /**
     * Stores the five arguments as given, in parameter order; passing null here replaces the
     * empty-string default with null.
     */
    public UserDataAccount(String userDataAccountId, String userId,
                           String orgCode, String dataAccount, String dataToken) {
        this.userDataAccountId = userDataAccountId;
        this.userId = userId;
        this.orgCode = orgCode;
        this.dataAccount = dataAccount;
        this.dataToken = dataToken;
    }

    public String getUserDataAccountId() {
        return userDataAccountId;
    }

    public void setUserDataAccountId(String userDataAccountId) {
        this.userDataAccountId = userDataAccountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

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

    @Override
    public String toString() {
        return "UserDataAccount [userDataAccountId=" + userDataAccountId
                + ", userId=" + userId + ", orgCode=" + orgCode
                + ", dataAccount=" + dataAccount + ", dataToken=" + dataToken
                + "]";
    }

}
