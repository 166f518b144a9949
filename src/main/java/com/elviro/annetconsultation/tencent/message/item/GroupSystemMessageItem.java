/*
 * Wraps a group system message without reading its elements; it only adds a fixed type label.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMMessage;

public class GroupSystemMessageItem extends MessageItem2 {
    public GroupSystemMessageItem(TIMMessage timMessage) {
        this.message = timMessage;

    }

    @Override
    public String getTypeName() {
        return "群组系统消息";
    }
}
