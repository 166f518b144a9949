// Stand-in for the Tencent IM SDK (no registry serves it). There is no IM server here: one
// in-process store keeps the conversations, and sign-in accepts any user id the app hands it.
// A sent message goes into its chat's history and into the inbox of each recipient; the inbox of
// the signed-in user is handed to the registered TIMMessageListeners (at once, or at the next
// sign-in); as with the SDK, the sender's own listeners do not get it back. Callbacks run on the
// main thread, as the SDK's do. Each TIMManager is one client (the app's is getInstance(); a test
// makes another with new TIMManager()); a user is signed in on one client at a time: signing in
// on another client forces the first one offline (its TIMUserStatusListener hears onForceOffline).
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMManager {
    /** Guards the whole in-process store (this class and the friendship and group managers). */
    static final Object LOCK = new Object();
    private static final TIMManager instance = new TIMManager();
    /** The client each user is signed in on. */
    private static final Map<String, TIMManager> sessions = new HashMap<>();

    private String self;
    private final Set<TIMMessageListener> listeners = new LinkedHashSet<>();
    private TIMConnListener connListener;
    private TIMRefreshListener refreshListener;
    private TIMUserStatusListener statusListener;
    /** History per chat, oldest first; see {@link #chatKey}. */
    private final Map<String, List<TIMMessage>> history = new HashMap<>();
    /** Messages not yet handed to each recipient. */
    private final Map<String, List<TIMMessage>> inbox = new HashMap<>();
    private final Map<String, Long> tinyIds = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Nothing to connect to. */
    public void init(Context context) {
    }

    public void disableCrashReport() {
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    public void initLogSettings(boolean enabled, String logPath) {
    }

    public void setLogPrintEnable(boolean enable) {
    }

    public void setEnv(int env) {
    }

    /** There is no push service, so no offline push ever arrives. */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    /** Hears when the user signs in on another client; signatures here never expire. */
    public void setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
    }

    /** Profiles here always carry all their fields, custom ones included. */
    public void initFriendshipSettings(long flags, List<String> customTags) {
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
    }

    /** A null listener drops the registered ones. */
    public void addMessageListener(TIMMessageListener listener) {
        synchronized (LOCK) {
            if (listener == null) {
                listeners.clear();
            } else {
                listeners.add(listener);
            }
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        TIMManager other;
        synchronized (LOCK) {
            sessions.remove(self, this);
            self = user.getIdentifier();
            if (!tinyIds.containsKey(self)) {
                tinyIds.put(self, tinyIds.size() + 1L);
            }
            other = sessions.put(self, this);
            if (other != null && other != this) {
                other.self = null;
            }
        }
        if (other != null && other != this && other.statusListener != null) {
            post(other.statusListener::onForceOffline);
        }
        post(() -> {
            cb.onSuccess();
            if (connListener != null) {
                connListener.onConnected();
            }
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            deliverInbox();
        });
    }

    public void logout() {
        synchronized (LOCK) {
            sessions.remove(self, this);
            self = null;
        }
    }

    public void logout(TIMCallBack cb) {
        logout();
        post(cb::onSuccess);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    String self() {
        synchronized (LOCK) {
            return self;
        }
    }

    public long getTinyId() {
        synchronized (LOCK) {
            Long id = self == null ? null : tinyIds.get(self);
            return id == null ? 0 : id;
        }
    }

    private static String chatKey(TIMConversationType type, String a, String b) {
        if (type == TIMConversationType.Group) {
            return "group:" + b;
        }
        return a.compareTo(b) < 0 ? "c2c:" + a + "|" + b : "c2c:" + b + "|" + a;
    }

    void send(TIMConversation conv, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        String sender = self();
        if (sender == null) {
            post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        List<String> to = new ArrayList<>();
        if (conv.getType() == TIMConversationType.Group) {
            if (TIMGroupManager.getInstance().member(conv.getPeer(), sender) == null) {
                post(() -> cb.onError(10007, "not a member of group " + conv.getPeer()));
                return;
            }
            to.addAll(TIMGroupManager.getInstance().memberIds(conv.getPeer()));
            to.remove(sender);
        } else {
            to.add(conv.getPeer());
        }
        synchronized (LOCK) {
            msg.sent(sender, conv.getType(), conv.getPeer());
            String key = chatKey(conv.getType(), sender, conv.getPeer());
            if (!history.containsKey(key)) {
                history.put(key, new ArrayList<>());
            }
            history.get(key).add(msg);
        }
        post(() -> cb.onSuccess(msg));
        deliver(msg, to);
    }

    /** Up to count messages of the chat sent before last (all when last is null), newest first. */
    void getMessages(TIMConversation conv, int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (LOCK) {
            if (self != null) {
                List<TIMMessage> all = history.get(chatKey(conv.getType(), self, conv.getPeer()));
                if (all != null) {
                    int end = last == null ? -1 : all.indexOf(last);
                    for (int i = (end < 0 ? all.size() : end) - 1; i >= 0 && result.size() < count; i--) {
                        result.add(all.get(i));
                    }
                }
            }
        }
        post(() -> cb.onSuccess(result));
    }

    void deliver(TIMMessage msg, Collection<String> to) {
        synchronized (LOCK) {
            for (String user : to) {
                if (!inbox.containsKey(user)) {
                    inbox.put(user, new ArrayList<>());
                }
                inbox.get(user).add(msg);
            }
        }
        post(this::deliverInbox);
    }

    private void deliverInbox() {
        List<TIMMessage> msgs;
        List<TIMMessageListener> targets;
        synchronized (LOCK) {
            if (self == null || listeners.isEmpty() || !inbox.containsKey(self)) {
                return;
            }
            msgs = Collections.unmodifiableList(inbox.remove(self));
            targets = new ArrayList<>(listeners);
        }
        for (TIMMessageListener listener : targets) {
            listener.onNewMessages(msgs);
        }
    }
}
