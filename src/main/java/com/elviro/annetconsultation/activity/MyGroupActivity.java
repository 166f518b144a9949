/*
 * Shows the group chats stored on the device in a list that supports swiping, loaded again from
 * GroupDao and sorted on every resume. Swiping an item reveals a delete button that leaves the
 * group through TencentImHelper, deletes its recent-chat entry and its stored group row, and then
 * drops it from the list. Tapping an item clears its unread count, opens ChatActivity for that
 * group and closes this screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.elviro.annetconsultation.adapter.GroupListAdapter;
import com.elviro.annetconsultation.adapter.OnItemSelectListener;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.GroupDao;
import com.elviro.annetconsultation.database.RecentDao;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组界面
 */
public class MyGroupActivity extends IMBaseActivity implements View.OnClickListener{

    private SwipeMenuRecyclerView groupListView;

    /**
     * Set in initData; while it is null, onResume skips loading.
     */
    private GroupDao groupManager;
    
    private RecentDao chatManager;

    private GroupListAdapter groupAdapter;

    /** 群组列表集合 */
    private List<Group> groups = new ArrayList<>();

    /** 菜单创建器，在Item要创建菜单的时候调用 */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The delete button's width is taken from the item-height dimension.
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);

            SwipeMenuItem deleteItem = new SwipeMenuItem(MyGroupActivity.this)
                    .setBackground(R.drawable.selector_red)
                    .setImage(R.drawable.ic_action_delete)
                    .setText(CommonUtil.getStringRes(R.string.delete_news_str))
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(-1);
            swipeRightMenu.addMenuItem(deleteItem);// 添加右边的item
        }
    };

    /** 删除群组 */
    private SwipeMenuItemClickListener swipeItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
            // The adapter position indexes straight into groups, so the list must keep the order
            // on screen; the menu is closed before the item is removed.
            final int adapterPosition = swipeMenuBridge.getAdapterPosition();
            swipeMenuBridge.closeMenu();
            final Group group = groups.get(adapterPosition);
            if (group == null) {
                Logger.logInfo(MyGroupActivity.class, "删除群组 ---- group == null");
                return;
            }

            // 退出群组
            TencentImHelper.quitGroupById(group.getGroup_id());

            // 移除会话列表对应的会话
            chatManager.delete(group.getGroup_id());

            // 移除群组列表对应的群组
            groupManager.deleteGroup(group.getGroup_id());

            // 群组集合中删除当前群组
            groups.remove(adapterPosition);

            // 通知Adapter
            groupAdapter.notifyItemRemoved(adapterPosition);
        }
    };

    /** 群组列表Item单击监听事件 */
    private OnItemSelectListener groupItemClickListener = new OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // The unread counter in the consultation table is cleared before the chat opens. This
            // screen then finishes, so going back from the chat skips this list.
            Intent intentItem = new Intent(MyGroupActivity.this, ChatActivity.class);
            String groupId = groups.get(position).getGroup_id();
            DaoManager.getInstance().getConsultationDao().clearNewCount(groupId);
            intentItem.putExtra("sessionId", groupId);						// 会话ID
            intentItem.putExtra("sessionType", 1);	// 会话类型
            MyGroupActivity.this.startActivity(intentItem);
			MyGroupActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_mygroup);
        setActivity(this);
        initView();
        // initData runs after initView, so groupManager is already set when the first onResume
        // runs.
        initData();
    }

	private void initData() {
		groupManager=DaoManager.getInstance().getGroupDao();
		chatManager=DaoManager.getInstance().getRecentDao();
	}

    // 初始化视图
    private void initView() {
		initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		titleText.setText(CommonUtil.getStringRes(R.string.group_chat));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        groupListView =  (SwipeMenuRecyclerView) this.findViewById(R.id.group_list_recycler_view);
        groupListView.setLayoutManager(new LinearLayoutManager(this));
        groupListView.setHasFixedSize(true);
        groupListView.setItemAnimator(new DefaultItemAnimator());
        groupListView.addItemDecoration(new DividerItemDecoration());
        groupListView.setSwipeMenuCreator(swipeMenuCreator);//菜单创建器
        groupListView.setSwipeMenuItemClickListener(swipeItemClickListener);

        if (groupAdapter == null) {
        	// The adapter is created once, with the same groups list that onResume and the delete
        	// handler change before they notify it.
        	groupAdapter = new GroupListAdapter(groups, MyGroupActivity.this);
        	groupAdapter.setItemClickListener(groupItemClickListener);
            groupListView.setAdapter(groupAdapter);
        }
    
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        //查询本地所有群组数据
        if(groupManager!=null){
            // A non-empty result is sorted and replaces the list. A null or empty result clears
            // the list, so groups deleted elsewhere disappear when the screen comes back.
            final List<Group> tempGroups = groupManager.getAllGroups();
            if (tempGroups != null && tempGroups.size() >= 1) {
                groups.clear();
                CommonUtil.sortGroups(tempGroups);
                groups.addAll(tempGroups);
                if(groups != null && groups.size()>=1){
                    groupAdapter.notifyDataSetChanged();
                }
            } else {
                groups.clear();
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so any click closes the screen.
		finish();
	}

}
