/*
 * Wraps a profile tips message without reading its elements; it only adds a fixed type label.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMMessage;

public class ProfileTipsMessageItem extends MessageItem2 {
    public ProfileTipsMessageItem(TIMMessage timMessage) {
        this.message = timMessage;

    }

    @Override
    public String getTypeName() {
        return "个人简介提示消息";
    }
}
