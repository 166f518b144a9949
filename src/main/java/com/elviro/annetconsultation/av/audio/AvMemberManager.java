/*
 * Tracks the members of a video room and their audio and video flags, capped at maxMembers, which
 * is 4 by default. inviteMember adds each new member to both the member list and the invited list,
 * and removeMember drops it from both; lookups match on identifier. The getters for both lists
 * hand out the live lists.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;

import com.elviro.annetconsultation.av.MemberInfo;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;

import java.util.ArrayList;

/**
 * 视频房间的成员：已邀请的成员及其音视频状态
 */
class AvMemberManager {
    private final ArrayList<MemberInfo> members = new ArrayList<>();
    private final ArrayList<MemberInfo> invitedMembers = new ArrayList<>();
    private int maxMembers = 4;

    AvMemberManager(Context context) {
    }

    /**
     * 邀请成员 id 进入房间（id 为空时自己进入房间）。成员已满时返回 -1。
     */
    int inviteMember(int roomId, String id) {
        // An empty id stands for the current user, taken from SessionCache.
        if (CommonUtil.isEmpty(id)) {
            id = SessionCache.getUserId();
        }
        // A member already present returns 0 without a duplicate, even when the room is full.
        if (findMember(id) != null) {
            return 0;
        }
        // With the default cap of 4, the fifth distinct member gets -1 and is not added.
        if (members.size() >= maxMembers) {
            return -1;
        }
        MemberInfo member = new MemberInfo(id);
        // New members start with audio on and both video flags off.
        member.hasAudio = true;
        members.add(member);
        invitedMembers.add(member);
        return 0;
    }

    void removeMember(String id) {
        MemberInfo member = findMember(id);
        // For an unknown id the member is null, and ArrayList.remove(null) finds nothing here, so
        // the call changes nothing.
        members.remove(member);
        invitedMembers.remove(member);
    }

    int getMemberCount() {
        return members.size();
    }

    ArrayList<MemberInfo> getMembers() {
        return members;
    }

    ArrayList<MemberInfo> getVideoMembers() {
        // Builds a new list of members with camera or screen video on, in the order they joined.
        ArrayList<MemberInfo> videoMembers = new ArrayList<>();
        for (MemberInfo member : members) {
            if (member.hasCameraVideo || member.hasScreenVideo) {
                videoMembers.add(member);
            }
        }
        return videoMembers;
    }

    ArrayList<MemberInfo> getInvitedMembers() {
        return invitedMembers;
    }

    void setAllMuted(boolean muted) {
        for (MemberInfo member : members) {
            member.hasAudio = !muted;
        }
    }

    void setAllVideoMuted(boolean muted) {
        for (MemberInfo member : members) {
            member.hasCameraVideo = !muted;
        }
    }

    /**
     * Lowering the cap keeps members already present and only blocks further invites.
     */
    void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    private MemberInfo findMember(String id) {
        for (MemberInfo member : members) {
            if (member.identifier.equals(id)) {
                return member;
            }
        }
        return null;
    }
}
