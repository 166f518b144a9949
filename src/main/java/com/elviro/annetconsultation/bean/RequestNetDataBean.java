/*
 * Holds a server reply made of a data string, a status code and a status message, with a check
 * that reads success from the code.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 网络接口返回：statusCode（"0"为成功）、statusMsg、data
 */
public class RequestNetDataBean implements Serializable {
    private String data = "";
    private String statusCode = "";
    private String statusMsg = "";

    public String getData() {
        return data;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    /**
     * The literal comes first, so a null statusCode gives false instead of throwing; only the
     * exact text "0" counts, so "00" or " 0" fail.
     */
    public boolean checkRequestSucces() {
        return "0".equals(statusCode);
    }
}
