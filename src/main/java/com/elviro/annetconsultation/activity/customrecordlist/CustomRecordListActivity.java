/*
 * Shows the signed-in user's medical records in a swipeable list and lets the user open or delete
 * them. onCreate builds the header and the list, then asks the presenter to load records. The
 * presenter answers through showRecords, showError and removeRecord, which change the shared
 * records list and then notify the adapter. Swiping a row shows a delete button whose click goes
 * to the presenter, and the row is removed only after the server confirms. Tapping a row either
 * opens a web page for template records or, for other records, closes the other screens and posts
 * the record on the event bus.
 */
package com.elviro.annetconsultation.activity.customrecordlist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.CustomRecordListAdapter;
import com.elviro.annetconsultation.adapter.OnItemSelectListener;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class CustomRecordListActivity extends MVPBaseActivity<RecordListContract.RecordListView, RecordListPresenter> implements View.OnClickListener, RecordListContract.RecordListView {

    private SwipeMenuRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private CustomRecordListAdapter adapter;
    /**
     * Single list shared by the adapter and the presenter's delete call; the view methods below
     * change it in place and then notify the adapter, and it is never reassigned.
     */
    private List<MedicalRecordBean> records = new ArrayList<>();

    /**
     * Only logs; the refresh layout is disabled in initView, so a pull gesture does not start it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> Logger.logInfo(CustomRecordListActivity.class, "onRefresh");

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot move further down, that is, the
            // last row is reached; at that point it only logs.
            if (!recyclerView.canScrollVertically(1)) {
                Logger.logInfo(CustomRecordListActivity.class, "onScrolled");
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Builds one delete button on the right side of each row, as wide as the item_width
            // dimension and as tall as the row.
            int deleteWidth = getResources().getDimensionPixelSize(R.dimen.item_width);

            SwipeMenuItem deleteItem = new SwipeMenuItem(CustomRecordListActivity.this)
                    .setBackground(R.drawable.selector_red)
                    .setImage(R.drawable.ic_action_delete)
                    .setText(CommonUtil.getStringRes(R.string.delete_str))
                    .setTextColor(Color.WHITE)
                    .setWidth(deleteWidth)
                    .setHeight(MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
        }
    };

    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The position is read before the menu is closed; the list is not changed here,
            // because the presenter calls removeRecord only after the server accepts the delete.
            int adapterPosition = menuBridge.getAdapterPosition();
            menuBridge.closeMenu();
            presenter.deleteRecord(records, adapterPosition);

        }
    };

    private OnItemSelectListener itemClickListener = new OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // Same guards as removeRecord: an empty list, or a position outside 0..size-1 (for
            // example 3 in a 3-row list), is ignored.
            if (records == null || records.size() < 1) {
                Logger.logInfo(CustomRecordListActivity.class, "onItemClick ---- mData == null || mData.size() < 1");
                return;
            }
            if (position < 0 || position > records.size() - 1) {
                return;
            }
            MedicalRecordBean bean = records.get(position);
            if (bean == null) {
                Logger.logInfo(CustomRecordListActivity.class, "consultation == null");
                return;
            }
            // Template records open a web view on the template page for this record's id; any
            // other type is handed on through the event bus.
            if ("template".equals(bean.getType())) {
                X5WebViewActivity.start(CustomRecordListActivity.this, "http://203.0.113.10:9876//templateMedical/caseFeverHtml?id=" + bean.getMedicalId(), CommonUtil.getStringRes(R.string.record_template));
            } else {
                // Closes every screen on the stack except the main one, then posts a ResultWrapper
                // holding the bean under medicalRecordBean with recordMode true, for whichever
                // subscriber handles it.
                ActivityStack.getInstance().finishAllExceptMain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("medicalRecordBean", bean);
                bundle.putBoolean("recordMode", true);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ResultWrapper(bundle));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record_list);

        // initView must run first, because it creates the adapter that showRecords notifies when
        // the presenter answers.
        initView();
        loadData();
    }

    private void loadData() {
        presenter.loadRecords();
    }


    private void initView() {
        // Lets the base class set up the header views (headBar, backIcon, rightIcon, titleText)
        // that are styled right after.
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.homepage_my_record));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.record_list_swipe_refresh_layout);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.record_list_swipe_menu_recycle_view);

        // Pull-to-refresh is switched off, so refreshListener is attached but a swipe does not
        // trigger it.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);


        // The adapter is created once over records, and its click listener is set before it is
        // attached to the list.
        if (adapter == null) {
            adapter = new CustomRecordListAdapter(this, records);
            adapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void removeRecord(int position) {
        if (records == null || records.size() < 1) {
            Logger.logInfo(CustomRecordListActivity.class, "onItemClick ---- mData == null || mData.size() < 1");
            return;
        }
        // Rejects positions outside 0..size-1; notifyItemRemoved then animates just that row
        // instead of redrawing the whole list.
        if (position < 0 || position > records.size() - 1) {
            return;
        }
        records.remove(position);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void showRecords(List<MedicalRecordBean> result) {
        // Clears first, so a null or empty result leaves an empty list; otherwise the result is
        // sorted and copied in before a full refresh.
        records.clear();
        if (result != null && result.size() > 0) {
            CommonUtil.sortMedicalRecords(result);
            records.addAll(result);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message) {
        // The message passed in is ignored and a fixed string resource is shown instead.
        ToastUtil.showToast(CommonUtil.getStringRes(R.string.this_account_no_record));
    }

    @Override
    public void onClick(View v) {
        // Only the header back icon is handled; it closes this screen.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }
}
