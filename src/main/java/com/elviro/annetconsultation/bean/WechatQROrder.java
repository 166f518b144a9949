/*
 * Holds a QR-code order reply: code_url, out_trade_no and return_code, of which only code_url can
 * be read back.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class WechatQROrder implements Serializable {
    /**
     * Defaults to empty, so getCode_url returns null only if setCode_url was given null.
     */
    private String code_url = "";
    private String out_trade_no = "";
    private String return_code = "";

    public String getCode_url() {
        return code_url;
    }

    public void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }
}
