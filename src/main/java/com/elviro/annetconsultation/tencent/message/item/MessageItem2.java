/*
 * Base of all message items. Subclass constructors set the package-private message field.
 * getSenderName returns an empty string for an empty sender, and getSenderName and isSelf both
 * need a non-null message.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.elviro.annetconsultation.util.CommonUtil;
import com.tencent.TIMMessage;

abstract public class MessageItem2 {
    TIMMessage message;

    public MessageItem2() {

    }


    public String getSenderName() {
        return CommonUtil.isEmpty(message.getSender()) ? "" : message.getSender();
    }

    public boolean isSelf() {
        return message.isSelf();
    }


    abstract public String getTypeName();

    public TIMMessage getMessage() {
        return message;
    }
}
