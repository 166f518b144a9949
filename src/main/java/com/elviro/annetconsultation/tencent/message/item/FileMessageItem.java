package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMMessage;

/**
 * Wraps the message without parsing it. isSupported accepts file items.
 */
public class FileMessageItem extends MessageItem2 {
    public FileMessageItem(TIMMessage timMessage) {
        this.message = timMessage;
    }

    @Override
    public String getTypeName() {
        return "文件消息";
    }
}
