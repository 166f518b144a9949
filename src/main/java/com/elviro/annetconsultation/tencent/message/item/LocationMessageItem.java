/*
 * Wraps a location message without reading its elements; it only adds a fixed type label.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMMessage;

public class LocationMessageItem extends MessageItem2 {
    public LocationMessageItem(TIMMessage timMessage) {
        this.message = timMessage;

    }

    @Override
    public String getTypeName() {
        return "位置消息";
    }
}
