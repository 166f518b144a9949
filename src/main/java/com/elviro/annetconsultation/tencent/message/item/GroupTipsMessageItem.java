/*
 * Wraps a group tips message without reading its elements; it only adds a fixed type label.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMMessage;

public class GroupTipsMessageItem extends MessageItem2 {
    public GroupTipsMessageItem(TIMMessage timMessage) {
        this.message = timMessage;
    }

    @Override
    public String getTypeName() {
        return "群通知消息";
    }
}
