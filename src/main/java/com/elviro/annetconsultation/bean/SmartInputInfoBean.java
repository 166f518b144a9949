/*
 * Holds one smart-input endpoint as four strings: a type, an IP, a port and a token. Each field
 * starts empty and is read and written unchanged through its getter and setter. PORT stays text,
 * so any caller that needs a number must convert it.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class SmartInputInfoBean implements Serializable {

    //	属性	描述
//	TYPE	类型
//	IP	IP地址
//	PORT	端口
//	TOKEN	TOKEN
    private String TYPE = "";
    /**
     * The upper-case field names are mirrored exactly in the accessor names getIP, getPORT and
     * getTOKEN.
     */
    private String IP = "";
    private String PORT = "";
    private String TOKEN = "";

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPORT() {
        return PORT;
    }

    public void setPORT(String PORT) {
        this.PORT = PORT;
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }

    /**
     * Includes the TOKEN value in the printed text.
     */
    @Override
    public String toString() {
        return "SmartInputInfoBean{" +
                "TYPE='" + TYPE + '\'' +
                ", IP='" + IP + '\'' +
                ", PORT='" + PORT + '\'' +
                ", TOKEN='" + TOKEN + '\'' +
                '}';
    }
}
