/*
 * Process-wide singleton that keeps an ordered list of status listeners and passes each status
 * change, with its reason, to all of them on the calling thread.
 */
package com.garsadex.ssl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the VPN status listeners and tells each of them about a change.
 */
public class StatusChangeManager {
    private static final StatusChangeManager INSTANCE = new StatusChangeManager();

    /**
     * CopyOnWriteArrayList lets listeners add or remove themselves while a notification runs. The
     * loop iterates a snapshot, so a listener removed mid-loop still gets the current call.
     */
    private final List<OnStatusChangedListener> mListeners = new CopyOnWriteArrayList<OnStatusChangedListener>();

    public static StatusChangeManager getInstance() {
        return INSTANCE;
    }

    public void addStatusChangedListener(OnStatusChangedListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice leaves one entry
        // and one call per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStatusChangedListener(OnStatusChangedListener listener) {
        mListeners.remove(listener);
    }

    public void clearStatusChangedListener() {
        mListeners.clear();
    }

    public void notifyStatusListener(IConstants.VPNStatus status, StatusChangedReason reason) {
        // Listeners are called in the order they were added, synchronously, on the caller's
        // thread.
        for (OnStatusChangedListener listener : mListeners) {
            listener.onStatusCallback(status, reason);
        }
    }
}
