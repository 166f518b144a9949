/*
 * Holds a user id with effective and total balances kept as strings; only the user id can be read
 * back.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class UserBalanceBean implements Serializable {
    private String userId = "";
    /**
     * Balances are text, so no arithmetic or rounding is done here.
     */
    private String effectiveBalance = "";
    private String totalBalance = "";

    public String getUserId() {
        return userId;
    }

    public void setEffectiveBalance(String effectiveBalance) {
        this.effectiveBalance = effectiveBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
