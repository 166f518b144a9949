/*
 * Records one withdrawal request: who asked, the amount, the target bank card, when it was applied
 * for, and its handling state and time. Every value, amount and times included, is kept as an
 * unparsed String, so any arithmetic or date handling is left to callers.
 */
package com.elviro.annetconsultation.bean;

/**
 * @description: 用户提现表
 */
public class UserWithdraw {

    /**
     * Each field defaults to "", so the no-argument constructor yields an instance whose getters
     * return empty strings, not null, until a setter stores null.
     */
    private String userWithdrawId= "";	//用户提现主键
    private String userId= "";	//用户主键
    private String withdrawalAmount= "";	//提现额
    private String bankCardNumber= "";	//银行卡号
    private String applyTime= "";	//申请时间
    private String dealState= "";	//处理状态
    private String dealTime= "";	//处理时间
    public UserWithdraw() {
    }




    /**
     * Assigns all seven values in declaration order; nothing is validated, so an empty or
     * non-numeric amount is stored unchanged.
     */
    public UserWithdraw(String userWithdrawId, String userId,
                        String withdrawalAmount, String bankCardNumber, String applyTime,
                        String dealState, String dealTime) {
        this.userWithdrawId = userWithdrawId;
        this.userId = userId;
        this.withdrawalAmount = withdrawalAmount;
        this.bankCardNumber = bankCardNumber;
        this.applyTime = applyTime;
        this.dealState = dealState;
        this.dealTime = dealTime;
    }

    public String getUserWithdrawId() {
        return userWithdrawId;
    }

    public void setUserWithdrawId(String userWithdrawId) {
        this.userWithdrawId = userWithdrawId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWithdrawalAmount() {
        return withdrawalAmount;
    }

    public void setWithdrawalAmount(String withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order, including the full bank card number.
        return "UserWithdraw [userWithdrawId=" + userWithdrawId + ", userId="
                + userId + ", withdrawalAmount=" + withdrawalAmount
                + ", bankCardNumber=" + bankCardNumber + ", applyTime="
                + applyTime + ", dealState=" + dealState + ", dealTime="
                + dealTime + "]";
    }

}
