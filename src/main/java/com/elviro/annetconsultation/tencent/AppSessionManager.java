/*
 * Lazily created shared instance holding the friendship manager fetched at construction and a
 * message handler set through setListener; getInstance is unsynchronized and the constructor is
 * public, so other instances can still be made.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.fragment.BaseFragment;
import com.tencent.TIMFriendshipManager;

public class AppSessionManager {
	private static AppSessionManager instance;
	private TIMFriendshipManager friendshipManager;
	private BaseFragment.MessageHandler listener;

	public AppSessionManager() {
		friendshipManager = TIMFriendshipManager.getInstance();
	}

	public static AppSessionManager getInstance() {
		if (instance == null) {
			instance = new AppSessionManager();
		}
		return instance;
	}


	public void setListener(BaseFragment.MessageHandler listener) {
		this.listener = listener;
	}

}
