/*
 * Holds an account's effective balance, total balance and payment password as strings, each empty
 * until set. Nothing here parses or checks the amounts.
 */
package com.elviro.annetconsultation.bean;

/**
 *金额以及支付密码
 */
public class BalancesBean {
    private String effectiveBalance="";
    private String totalBalance="";
    private String payPassword="";

    public String getEffectiveBalance() {
        return effectiveBalance;
    }

    public void setEffectiveBalance(String effectiveBalance) {
        this.effectiveBalance = effectiveBalance;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    @Override
    public String toString() {
        // Builds a text form of all three fields, payPassword included.
        return "BalancesBean{" +
                "effectiveBalance='" + effectiveBalance + '\'' +
                ", totalBalance='" + totalBalance + '\'' +
                ", payPassword='" + payPassword + '\'' +
                '}';
    }
}
