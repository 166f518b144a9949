/*
 * Wraps a short video message without reading its content; it only adds a fixed type label.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMMessage;

public class VideoMessageItem extends MessageItem2 {
    public VideoMessageItem(TIMMessage timMessage) {
        this.message = timMessage;

    }

    @Override
    public String getTypeName() {
        return "小视频";
    }
}
