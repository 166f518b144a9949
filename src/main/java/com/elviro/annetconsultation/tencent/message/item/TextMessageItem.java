/*
 * Wraps text and emoticon messages, and its type name is the message's readable content rather
 * than a label.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.nio.charset.Charset;

public class TextMessageItem extends MessageItem2 {


    public TextMessageItem(TIMMessage timMessage) {
        this.message = timMessage;
    }

    @Override
    public String getTypeName() {
        // Joins the elements in order. Text elements add their text, Face elements add their data
        // decoded as UTF-8 (skipped when null), and other types add nothing. For example, [Text
        // "hi", Image, Text "!"] gives "hi!".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Face:
                    byte[] bs = ((TIMFaceElem) message.getElement(i)).getData();
                    if (bs != null) {
                        sb.append(new String(bs, Charset.forName("UTF-8")));
                    }
                    break;
                case Text:
                    sb.append(((TIMTextElem) message.getElement(i)).getText());
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }
}
