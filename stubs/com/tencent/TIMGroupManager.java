// Stand-in for the Tencent IM SDK (no registry serves it): groups and their members, kept in the
// in-process store. Member changes and renames are announced to the members by a group notice
// (GroupTips), as the SDK's server does.
package com.tencent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every group in process memory under TIMManager.LOCK and changes it at once, where the SDK
 * goes through the IM server; the group type is stored but changes no behaviour here, and results
 * reach callbacks later on the main thread.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    private final Map<String, TIMGroupDetailInfo> groups = new LinkedHashMap<>();
    private int createdGroups = 0;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    List<String> memberIds(String groupId) {
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = groups.get(groupId);
            return group == null ? new ArrayList<>() : new ArrayList<>(group.members.keySet());
        }
    }

    TIMGroupMemberInfo member(String groupId, String user) {
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = groups.get(groupId);
            return group == null ? null : group.members.get(user);
        }
    }

    /** The group, or null after reporting the error to cb (onError of either callback kind). */
    private TIMGroupDetailInfo find(String groupId, Object cb) {
        boolean signedIn = TIMManager.getInstance().self() != null;
        TIMGroupDetailInfo group = groups.get(groupId);
        if (signedIn && group != null) {
            return group;
        }
        int code = signedIn ? 10010 : 6014;
        String error = signedIn ? "group not found: " + groupId : "not logged in";
        if (cb instanceof TIMCallBack) {
            TIMManager.post(() -> ((TIMCallBack) cb).onError(code, error));
        } else {
            TIMManager.post(() -> ((TIMValueCallBack<?>) cb).onError(code, error));
        }
        return null;
    }

    private void tips(TIMGroupDetailInfo group, TIMGroupTipsType type, List<String> changed, Set<String> alsoTo) {
        String self = TIMManager.getInstance().self();
        List<TIMUserProfile> changedUsers = new ArrayList<>();
        for (String id : changed) {
            changedUsers.add(TIMFriendshipManager.getInstance().view(id));
        }
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMGroupTipsElem(type, group.getGroupId(), group.groupName,
                TIMFriendshipManager.getInstance().view(self), changedUsers));
        msg.sent(self, TIMConversationType.Group, group.getGroupId());
        Set<String> to = new HashSet<>(group.members.keySet());
        to.addAll(alsoTo);
        to.remove(self);
        TIMManager.getInstance().deliver(msg, to);
    }

    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        createGroup(type, members, name, null, cb);
    }

    /** With a null groupId an "@TGS#" id is made up. */
    public void createGroup(String type, List<String> members, String name, String groupId, TIMValueCallBack<String> cb) {
        String id;
        synchronized (TIMManager.LOCK) {
            String self = TIMManager.getInstance().self();
            if (self == null || groups.containsKey(groupId)) {
                String error = self == null ? "not logged in" : "group id in use: " + groupId;
                TIMManager.post(() -> cb.onError(self == null ? 6014 : 10021, error));
                return;
            }
            id = groupId != null ? groupId : "@TGS#" + (++createdGroups);
            TIMGroupDetailInfo group = new TIMGroupDetailInfo(id, type, name, self);
            group.members.put(self, new TIMGroupMemberInfo(self));
            for (String member : members) {
                group.members.put(member, new TIMGroupMemberInfo(member));
            }
            groups.put(id, group);
        }
        TIMManager.post(() -> cb.onSuccess(id));
    }

    /**
     * Signed out, this reports success with an empty list, since no member key is null, whereas
     * the SDK fails the call with a not-logged-in error.
     */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        List<TIMGroupBaseInfo> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            String self = TIMManager.getInstance().self();
            for (TIMGroupDetailInfo group : groups.values()) {
                if (group.members.containsKey(self)) {
                    result.add(new TIMGroupBaseInfo(group.getGroupId()));
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    /** Ids of groups that do not exist are left out. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            for (String id : groupIds) {
                if (groups.containsKey(id)) {
                    result.add(groups.get(id));
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> result;
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            result = new ArrayList<>(group.members.values());
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void getGroupMembersInfo(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            for (String user : users) {
                if (group.members.containsKey(user)) {
                    result.add(group.members.get(user));
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void modifyGroupMemberInfoSetNameCard(String groupId, String user, String nameCard, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            TIMGroupMemberInfo member = group.members.get(user);
            if (member == null) {
                TIMManager.post(() -> cb.onError(10007, "not a member: " + user));
                return;
            }
            member.nameCard = nameCard;
        }
        TIMManager.post(cb::onSuccess);
    }

    public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            group.groupName = name;
            tips(group, TIMGroupTipsType.ModifyGroupInfo, new ArrayList<>(), new HashSet<>());
        }
        TIMManager.post(cb::onSuccess);
    }

    public void inviteGroupMember(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        List<TIMGroupMemberResult> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            List<String> added = new ArrayList<>();
            for (String user : users) {
                boolean isNew = !group.members.containsKey(user);
                if (isNew) {
                    group.members.put(user, new TIMGroupMemberInfo(user));
                    added.add(user);
                }
                result.add(new TIMGroupMemberResult(user, isNew ? 1 : 2));
            }
            tips(group, TIMGroupTipsType.Join, added, new HashSet<>());
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    /**
     * Neither here nor in the other member or name changes is the caller checked for ownership or
     * even membership, whereas the SDK's server lets only the group owner or an admin remove
     * members.
     */
    public void deleteGroupMember(String groupId, List<String> users, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        List<TIMGroupMemberResult> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            List<String> removed = new ArrayList<>();
            for (String user : users) {
                boolean wasMember = group.members.remove(user) != null;
                if (wasMember) {
                    removed.add(user);
                }
                result.add(new TIMGroupMemberResult(user, wasMember ? 1 : 0));
            }
            tips(group, TIMGroupTipsType.Kick, removed, new HashSet<>(removed));
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            TIMGroupDetailInfo group = find(groupId, cb);
            if (group == null) {
                return;
            }
            String self = TIMManager.getInstance().self();
            group.members.remove(self);
            List<String> quit = new ArrayList<>();
            quit.add(self);
            tips(group, TIMGroupTipsType.Quit, quit, new HashSet<>());
        }
        TIMManager.post(cb::onSuccess);
    }
}
