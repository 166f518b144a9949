// Stand-in for the Tencent IM SDK (no registry serves it): a message of elements. Its
// conversation is worked out for whoever is signed in: the peer of a C2C message is the other
// party, for the sender as for the receiver.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMMessage {
    private final String msgId = UUID.randomUUID().toString();
    private final List<TIMElem> elems = new ArrayList<>();
    private long timestamp = System.currentTimeMillis() / 1000;
    private String sender;
    private TIMConversationType type;
    private String target;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    public String getMsgId() {
        return msgId;
    }

    /** Seconds. */
    public long timestamp() {
        return timestamp;
    }

    void sent(String sender, TIMConversationType type, String target) {
        this.sender = sender;
        this.type = type;
        this.target = target;
        timestamp = System.currentTimeMillis() / 1000;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return sender == null || sender.equals(TIMManager.getInstance().self());
    }

    public TIMConversation getConversation() {
        if (type == null) {
            return null;
        }
        boolean toMe = type == TIMConversationType.C2C && target.equals(TIMManager.getInstance().self());
        return new TIMConversation(type, toMe ? sender : target);
    }

    public TIMUserProfile getSenderProfile() {
        return sender == null ? null : TIMFriendshipManager.getInstance().view(sender);
    }

    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return type == TIMConversationType.Group ? TIMGroupManager.getInstance().member(target, sender) : null;
    }
}
