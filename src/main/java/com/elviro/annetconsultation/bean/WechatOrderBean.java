/*
 * Order request payload filled through setters only: merchant type, order creator, payee, product
 * id and type, total fee, trade type and body.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class WechatOrderBean implements Serializable {
    private String mchType = "";
    private String orderCreater = "";
    private String payee = "";
    private String productId = "";
    private String productType = "";
    /**
     * The fee travels as a string; this class does no number check, so its unit and format are set
     * by whoever fills it.
     */
    private String totlefee = "";
    private String tradeType = "";

    public void setMchType(String mchType) {
        this.mchType = mchType;
    }

    public void setOrderCreater(String orderCreater) {
        this.orderCreater = orderCreater;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setTotlefee(String totlefee) {
        this.totlefee = totlefee;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
    /**
     * Like the other fields it stays an empty string if never set.
     */
    private String body = "";

    public void setBody(String body) {
        this.body = body;
    }
}
