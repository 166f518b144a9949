package com.garsadex.ssl.service.line;

/**
 * Outcome of a line selection: the chosen URL, the address (IP and port) to connect to, how it
 * was found, and every candidate line.
 */
public class LineResult {
    public String selectUrl;
    public int type;
    public String vpnAddress;
    public String[] candidate;

    public LineResult(String selectUrl, int type, String vpnAddress, String[] candidate) {
        this.selectUrl = selectUrl;
        this.type = type;
        this.vpnAddress = vpnAddress;
        this.candidate = candidate;
    }
}
