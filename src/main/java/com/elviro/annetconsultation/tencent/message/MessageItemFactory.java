/*
 * Maps an IM message to a MessageItem2 subclass, chosen by the type of its first element, and
 * decides whether the app supports that message. isSupported builds the item through toItem and
 * checks its class, so each check runs the chosen item's constructor with all its effects.
 */
package com.elviro.annetconsultation.tencent.message;

import com.elviro.annetconsultation.tencent.message.item.CustomMessageItem;
import com.elviro.annetconsultation.tencent.message.item.FileMessageItem;
import com.elviro.annetconsultation.tencent.message.item.FriendRelationMessageItem;
import com.elviro.annetconsultation.tencent.message.item.GroupSystemMessageItem;
import com.elviro.annetconsultation.tencent.message.item.GroupTipsMessageItem;
import com.elviro.annetconsultation.tencent.message.item.ImageMessageItem;
import com.elviro.annetconsultation.tencent.message.item.LocationMessageItem;
import com.elviro.annetconsultation.tencent.message.item.MessageItem2;
import com.elviro.annetconsultation.tencent.message.item.ProfileTipsMessageItem;
import com.elviro.annetconsultation.tencent.message.item.SoundMessageItem;
import com.elviro.annetconsultation.tencent.message.item.TextMessageItem;
import com.elviro.annetconsultation.tencent.message.item.VideoMessageItem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

public class MessageItemFactory {

    /**
     * Only element 0 decides the class, so a message with a Text element followed by an Image
     * element becomes a TextMessageItem. Types missing from the switch return null, and the
     * message and its first element are used without null checks.
     */
    public static MessageItem2 toItem(TIMMessage timMessage) {
        TIMElem elem = timMessage.getElement(0);

        MessageItem2 item = null;
        TIMElemType type = elem.getType();
        switch (type) {
            // Emoticons share the text item, whose type name joins text and face data.
            case Text: case Face:
                item = new TextMessageItem(timMessage);
                break;
            case Image:
                item = new ImageMessageItem(timMessage);
                break;
            case Sound:
                item = new SoundMessageItem(timMessage);
                break;
            case Video:
                item = new VideoMessageItem(timMessage);
                break;
            case GroupTips:
                item = new GroupTipsMessageItem(timMessage);
                break;
            case File:
                item = new FileMessageItem(timMessage);
                break;
            case Custom:
                item = new CustomMessageItem(timMessage);
                break;
            case Location:
                item = new LocationMessageItem(timMessage);
                break;
            case GroupSystem:
                item = new GroupSystemMessageItem(timMessage);
                break;
            case SNSTips:
                item = new FriendRelationMessageItem(timMessage);
                break;
            case ProfileTips:
                item = new ProfileTipsMessageItem(timMessage);
                break;
        }
        return item;
    }

    /**
     * Only text, image, sound, video, file and custom items count. Calling this on an SNSTips
     * message still builds a FriendRelationMessageItem, which saves records, posts events and
     * syncs friends.
     */
    public static boolean isSupported(TIMMessage timMessage) {
        MessageItem2 item = toItem(timMessage);
        return item instanceof TextMessageItem
                || item instanceof ImageMessageItem
                || item instanceof SoundMessageItem
                || item instanceof VideoMessageItem
                || item instanceof FileMessageItem
                || item instanceof CustomMessageItem;

    }


}
