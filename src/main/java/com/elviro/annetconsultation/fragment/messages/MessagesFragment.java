/*
 * Lists recent conversations read from the local database, keeps that list current and opens the
 * matching screen for a tapped entry. The root view and adapter are built once and reused. refresh
 * reloads the shared recentItems list in place, updates the empty view and the host's unread
 * indicator, and runs on every resume and on every ResultBox event posted through EventBus.
 * openSession maps a session id to the push, PC authorization, system message or chat activity.
 */
package com.elviro.annetconsultation.fragment.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.CreateTypeActivity;
import com.elviro.annetconsultation.activity.PushCirticalValuesActivity;
import com.elviro.annetconsultation.activity.PushPCAuthorizeListActivity;
import com.elviro.annetconsultation.activity.addressbook.AddressBookActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.systemmessage.SystemMessageActivity;
import com.elviro.annetconsultation.adapter.RecentNewsAdapter;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.event.ResultBox;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.StatusBarUtil;
import com.elviro.annetconsultationszxyyl.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedList;

/**
 * 消息：最近会话列表（单聊、群聊、会诊、推送、系统消息）
 */
public class MessagesFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout, listeners and adapter are created only once
     * per fragment instance.
     */
    private View rootView;
    private View emptyView;
    /**
     * The adapter holds this same list, so refresh must clear and refill it rather than assign a
     * new one.
     */
    private final LinkedList<RecentItem> recentItems = new LinkedList<>();
    private RecentNewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls, such as after a return from the back stack,
        // get the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_messages, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View root) {
        StatusBarUtil.fitStatusBar(getActivity(), root.findViewById(R.id.ll_messages_head));
        emptyView = root.findViewById(R.id.ll_messages_empty);
        root.findViewById(R.id.iv_messages_address_book).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), AddressBookActivity.class)));
        root.findViewById(R.id.iv_messages_add_friend).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), CreateTypeActivity.class)));
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_messages_recent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Casts the host to MainActivity, so this fragment must be attached to a MainActivity.
        adapter = new RecentNewsAdapter(recentItems, (MainActivity) getActivity());
        adapter.setItemClickListener(this::openSession);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, but unregistering happens only in
        // onDestroy, and EventBus rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onStop keeps events arriving while the fragment is
        // hidden, so the list is already current when it comes back.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到新消息后刷新会话列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultBox resultBox) {
        // The event's content is ignored; any ResultBox triggers a full reload on the main thread.
        refresh();
    }

    private void refresh() {
        // Events or onResume can arrive before onCreateView has built the adapter, and then there
        // is nothing to update yet.
        if (adapter == null) {
            return;
        }
        recentItems.clear();
        LinkedList<RecentItem> all = DaoManager.getInstance().getRecentDao().getAll();
        if (all != null) {
            // A null result from the DAO leaves the list empty, which shows the empty view below.
            recentItems.addAll(CommonUtil.sortRecentItems(all));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(recentItems.isEmpty() ? View.VISIBLE : View.GONE);
        // The loop stops at the first session with new messages, so it makes at most one count
        // query per item.
        boolean hasUnread = false;
        for (RecentItem item : recentItems) {
            if (DaoManager.getInstance().getConsultationDao().getNewCount(item.getSessionId()) > 0) {
                hasUnread = true;
                break;
            }
        }
        // The indicator is only updated when the host is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMessageIndicator(1, hasUnread);
        }
    }

    private void openSession(int position) {
        // Guards against a stale position, for example if a refresh shrank the list after the tap.
        if (position < 0 || position >= recentItems.size()) {
            return;
        }
        RecentItem item = recentItems.get(position);
        String sessionId = item.getSessionId();
        Intent intent;
        // The tests run in order, so an id that matches the push markers opens the push screen
        // even if a later test would also match; sessionId must be non-null.
        if (sessionId.contains("AnnetPush") || sessionId.contains(CommonUtil.getStringRes(R.string.annet_push_id))) {
            intent = new Intent(getActivity(), PushCirticalValuesActivity.class);
            intent.putExtra("pushType", sessionId);
        } else if (sessionId.contains("AnnetPC")) {
            intent = new Intent(getActivity(), PushPCAuthorizeListActivity.class);
            intent.putExtra("pushType", sessionId);
            intent.putExtra("titleName", item.getName());
        } else if ("ANNETMONITOR".equals(sessionId)) {
            intent = new Intent(getActivity(), SystemMessageActivity.class);
        } else {
            // Any other id opens a chat, and the conversation type is derived from the id itself.
            intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("sessionType", CommonUtil.getConversationTypeFromId(sessionId));
        }
        startActivity(intent);
    }
}
