/*
 * Wraps an image message without reading its content. The type label comes from an app string
 * resource rather than a literal.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMMessage;

public class ImageMessageItem extends MessageItem2 {
    public ImageMessageItem(TIMMessage timMessage) {
        this.message = timMessage;

    }

    @Override
    public String getTypeName() {
        return CommonUtil.getStringRes(R.string.image_msg_type);
    }
}
