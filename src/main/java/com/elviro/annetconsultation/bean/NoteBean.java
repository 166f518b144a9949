/*
 * Holds one message as four strings that start empty; msgId has only a getter, while content,
 * source and time can also be set.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class NoteBean implements Serializable {
    private String msgContent = "";
    /**
     * None of the setters here touches msgId.
     */
    private String msgId = "";
    private String msgSource = "";
    private String msgTime = "";

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgSource() {
        return msgSource;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgSource(String msgSource) {
        this.msgSource = msgSource;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }
}
