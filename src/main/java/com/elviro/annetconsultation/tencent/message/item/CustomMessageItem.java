/*
 * Holds the description and UTF-8 decoded data of custom elements, stored by their position in the
 * message. The constructor scans every element and passes each custom one with its index to
 * parseElement. Positions 0, 1 and 2 fill the first, second and third fields. With elements [Text,
 * Custom], the custom element lands in the second fields and the first fields stay empty.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.elviro.annetconsultation.util.Logger;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

/**
 * 自定义消息
 */

public class CustomMessageItem extends MessageItem2 {
    /**
     * These fields default to empty strings and keep them when no custom element sits at that
     * position.
     */
    private String firstDesc = "";
    private String secondDesc = "";
    private String thirdDesc = "";

    private String firstData = "";
    private String secondData = "";
    private String thirdData = "";

    public CustomMessageItem(TIMMessage mMessage) {
        this.message = mMessage;
        if (this.message == null) {
            Logger.logInfo(CustomMessageItem.class, "CustomMessage ---- mMessage == null");
            return;
        }
        long elementCount = this.message.getElementCount();
        if (elementCount == 0) {
            Logger.logInfo(CustomMessageItem.class, "CustomMessage ---- elementCount == 0");
            return;
        }
        for (int i = 0; i < elementCount; i++) {
            TIMElem elem = this.message.getElement(i);
            // The cast relies on this type check.
            if (elem.getType() == TIMElemType.Custom) {
                parseElement(i, (TIMCustomElem) elem);
            }
        }
    }

    @Override
    public String getTypeName() {
        return "自定义消息";
    }

    private void parseElement(int index, TIMCustomElem elem) {
        String desc = elem.getDesc();
        String data = "";
        try {
            // If decoding throws, the exception is logged, data stays empty and the description is
            // still stored.
            data = new String(elem.getData(), "UTF8");

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(CustomMessageItem.class, e);
        }
        // Custom elements at index 3 or higher are ignored.
        if (index == 0) {
            firstDesc = desc;
            firstData = data;
        } else if (1 == index) {
            secondDesc = desc;
            secondData = data;
        } else if (2 == index) {
            thirdDesc = desc;
            thirdData = data;
        }
    }

    public String getFirstDesc() {
        return firstDesc;
    }

    public String getFirstData() {
        return firstData;
    }

    public String getSecondData() {
        return secondData;
    }

    @Override
    public String toString() {
        return "CustomMessage{" +
                "firstElemDesc='" + firstDesc + '\'' +
                ", secondElemDesc='" + secondDesc + '\'' +
                ", thirdElemDesc='" + thirdDesc + '\'' +
                ", firstElemData='" + firstData + '\'' +
                ", secondElemData='" + secondData + '\'' +
                ", thirdElemData='" + thirdData + '\'' +
                '}';
    }
}
