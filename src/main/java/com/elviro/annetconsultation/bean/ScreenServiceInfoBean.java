/*
 * Holds an IP address and a port, both kept as strings that default to empty.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ScreenServiceInfoBean implements Serializable {
    private String ip = "";
    private String port = "";

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
