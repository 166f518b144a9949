/*
 * Read-only card number and card organisation; both start as empty strings and no setters exist.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class BankCardBean implements Serializable {
    private String cardNumber = "";
    private String cardOrg = "";

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardOrg() {
        return cardOrg;
    }
}
