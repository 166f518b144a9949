/*
 * Holds one recent session entry: session id and type, a display name and head icon URL, and the
 * last message with its type and time. Only message, name and sessionId can change after
 * construction.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class RecentItem implements Serializable {
    private String headIconUrl = "";
    private String message = "";
    private int messageType;
    private String name = "";
    private String sessionId = "";
    private int sessionType;
    private long time;

    /**
     * Leaves the strings empty and time and both type fields at 0.
     */
    public RecentItem() {
    }

    /**
     * Parameters come in a different order from the fields; messageType and sessionType are
     * adjacent ints, so swapping them at a call site compiles but stores each in the other's
     * field.
     */
    public RecentItem(String sessionId, String headIconUrl, String name, String message, long time, int messageType, int sessionType) {
        this.sessionId = sessionId;
        this.headIconUrl = headIconUrl;
        this.name = name;
        this.message = message;
        this.time = time;
        this.messageType = messageType;
        this.sessionType = sessionType;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getName() {
        return name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public long getTime() {
        return time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
