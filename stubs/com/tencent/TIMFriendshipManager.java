// Stand-in for the Tencent IM SDK (no registry serves it): profiles, friends and friend requests
// of all users, kept in the in-process store. A user who set TIM_FRIEND_NEED_CONFIRM gets a
// request to answer; anyone else is added at once. Each change is announced to the users it
// concerns by a friendship notice (SNSTips) from the signed-in user, whose action made it.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies each call at once to friendship state kept for all users of the process under
 * TIMManager.LOCK, where the SDK sends the call to the IM server; the callback still runs later,
 * posted to the main thread.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    /** Friends of each user, with that user's remark on them. */
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    private final Set<String> needConfirm = new HashSet<>();
    private final List<Request> requests = new ArrayList<>();

    private static class Request {
        final String from;
        final String to;
        final String wording;
        final String remark;
        boolean decided;

        Request(String from, String to, String wording, String remark) {
            this.from = from;
            this.to = to;
            this.wording = wording;
            this.remark = remark;
        }
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    private TIMUserProfile profile(String id) {
        if (!profiles.containsKey(id)) {
            profiles.put(id, new TIMUserProfile(id));
        }
        return profiles.get(id);
    }

    private Map<String, String> friendsOf(String id) {
        if (!friends.containsKey(id)) {
            friends.put(id, new LinkedHashMap<>());
        }
        return friends.get(id);
    }

    /** The profile of id as the signed-in user sees it. */
    TIMUserProfile view(String id) {
        synchronized (TIMManager.LOCK) {
            String self = TIMManager.getInstance().self();
            return new TIMUserProfile(profile(id), self == null ? "" : friendsOf(self).get(id));
        }
    }

    private static String signedIn(TIMCallBack cb) {
        String self = TIMManager.getInstance().self();
        if (self == null) {
            TIMManager.post(() -> cb.onError(6014, "not logged in"));
        }
        return self;
    }

    private static <T> String signedIn(TIMValueCallBack<T> cb) {
        String self = TIMManager.getInstance().self();
        if (self == null) {
            TIMManager.post(() -> cb.onError(6014, "not logged in"));
        }
        return self;
    }

    private void notice(String to, TIMSNSSystemType type, String about, String wording) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMSNSSystemElem(type, new TIMSNSChangeInfo(about, profile(about).nickName, wording)));
        msg.sent(TIMManager.getInstance().self(), TIMConversationType.C2C, to);
        TIMManager.getInstance().deliver(msg, Collections.singletonList(to));
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            profile(self).nickName = nickName;
        }
        TIMManager.post(cb::onSuccess);
    }

    public void setCustomInfo(String key, byte[] value, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            profile(self).customInfo.put(key, value);
        }
        TIMManager.post(cb::onSuccess);
    }

    /**
     * The type argument is ignored: any call makes the signed-in user need confirmation, whereas
     * the SDK sets the allow type it is given, such as allowing anyone.
     */
    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            needConfirm.add(self);
        }
        TIMManager.post(cb::onSuccess);
    }

    public void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = new ArrayList<>();
        for (String id : ids) {
            result.add(view(id));
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void getFriendsProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            for (String id : ids) {
                if (friendsOf(self).containsKey(id)) {
                    result.add(view(id));
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            for (String id : friendsOf(self).keySet()) {
                result.add(view(id));
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    private void befriend(String a, String b, String remarkOfA, String remarkOfB) {
        friendsOf(a).put(b, remarkOfA);
        friendsOf(b).put(a, remarkOfB);
        notice(a, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND, b, "");
        notice(b, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND, a, "");
    }

    public void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            for (TIMAddFriendRequest req : reqs) {
                if (needConfirm.contains(req.identifier)) {
                    requests.add(new Request(self, req.identifier, req.addWording, req.remark));
                    notice(req.identifier, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND_REQ, self, req.addWording);
                    result.add(new TIMFriendResult(req.identifier, TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING));
                } else {
                    befriend(self, req.identifier, req.remark, "");
                    result.add(new TIMFriendResult(req.identifier, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    public void addFriendResponse(TIMFriendAddResponse response, TIMValueCallBack<TIMFriendResult> cb) {
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            String remarkOfRequester = "";
            for (Request r : requests) {
                if (!r.decided && r.from.equals(response.identifier) && r.to.equals(self)) {
                    r.decided = true;
                    remarkOfRequester = r.remark;
                }
            }
            befriend(self, response.identifier, response.remark, remarkOfRequester);
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendResult(response.identifier, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC)));
    }

    /**
     * The type argument is ignored: both users always leave each other's lists, whereas the SDK
     * removes the friend only from the caller's list when a one-sided delete is asked for.
     */
    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            for (TIMAddFriendRequest req : reqs) {
                friendsOf(self).remove(req.identifier);
                friendsOf(req.identifier).remove(self);
                notice(req.identifier, TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND, self, "");
                result.add(new TIMFriendResult(req.identifier, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
            }
        }
        TIMManager.post(() -> cb.onSuccess(result));
    }

    /** Requests sent and received by the signed-in user, newest first; the flags select nothing more. */
    public void getFutureFriends(long pendencyFlags, long responseFlags, List<String> customTags,
                                 TIMFriendFutureMeta meta, TIMValueCallBack<TIMGetFriendFutureListSucc> cb) {
        List<TIMFriendFutureItem> items = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            String self = signedIn(cb);
            if (self == null) {
                return;
            }
            long skip = meta.pendencySeq;
            for (int i = requests.size() - 1; i >= 0 && items.size() < meta.reqNum; i--) {
                Request r = requests.get(i);
                TIMFutureFriendType type;
                if (r.from.equals(self) && !r.decided) {
                    type = TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE;
                } else if (r.to.equals(self)) {
                    type = r.decided ? TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE
                            : TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE;
                } else {
                    continue;
                }
                if (skip-- > 0) {
                    continue;
                }
                String other = r.from.equals(self) ? r.to : r.from;
                items.add(new TIMFriendFutureItem(type, other, r.wording, view(other)));
            }
        }
        TIMManager.post(() -> cb.onSuccess(new TIMGetFriendFutureListSucc(items)));
    }
}
