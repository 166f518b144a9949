/*
 * Lists consultation advice items that the user can add, edit or swipe-delete before confirming
 * them back to the caller. Items passed in under "doctorAdvices" seed the list. Adding and editing
 * both open CreateConsulationAdviceActivity with request code 3000, and onActivityResult merges
 * whatever comes back. updateAdviceCount keeps the confirm bar and count in step after every list
 * change. Confirming hands the list to the presenter, which returns it under "confirmAdvices" with
 * result 600. Back returns an empty list instead.
 */
package com.elviro.annetconsultation.activity.consultationadvice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.createconsulationadvice.CreateConsulationAdviceActivity;
import com.elviro.annetconsultation.adapter.AdviceListAdapter;
import com.elviro.annetconsultation.adapter.OnItemSelectListener;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.SwipeRecycleView;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConsultationAdviceActivity extends MVPBaseActivity<ConsultationAdviceContract.ConsultationAdviceView, ConsultationAdvicePresenter> implements View.OnClickListener, ConsultationAdviceContract.ConsultationAdviceView {

    private LinearLayout llNoContext;  // 无会诊建议内容页面

    private LinearLayout llConfirmAdvice;  //确认建议
    private TextView tvAdviceSize;
    private TextView tvAdviceSizeConfirm;
    private SwipeRecycleView recyclerView;
    private Button btnAddAdvice;

    private AdviceListAdapter adviceAdapter;
    /**
     * The adapter is built on this same list object, so every change is made here and then
     * announced with a notify call.
     */
    private List<AdviceBean> adviceList = new ArrayList<>();
    /**
     * Non-null only while an edit is pending; onActivityResult uses it with editingPosition to
     * reinsert the item and then clears it.
     */
    private AdviceBean editingAdvice;
    private int editingPosition;

    /**
     * Adds one delete item to the right side of each row, sized item_height wide with height -1.
     */
    private SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        int height = getResources().getDimensionPixelSize(R.dimen.item_height);
        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext()).setBackground(R.drawable.selector_red)
                .setImage(R.drawable.ic_action_delete)
                .setText(CommonUtil.getStringRes(R.string.delete_news_str))
                .setTextColor(Color.WHITE).setWidth(height).setHeight(-1);
        rightMenu.addMenuItem(deleteItem);// 添加菜单到右侧
    };

    private OnItemSelectListener itemClickListener = new OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // Guards against a stale position. With 2 items, position 2 fails since 2 < 3, and
            // only a log line is written.
            if (adviceList == null || adviceList.size() < position + 1) {
                Logger.logInfo("onItemClick ---- recentItems == null || recentItems.size() < (position + 1)");
            } else {
                try {
                    // The item is removed before editing. It comes back, appended at the end,
                    // if the editor returns 4000 with data; otherwise it is put back where it was.
                    AdviceBean adviceBean = adviceList.get(position);
                    editingAdvice = adviceBean;
                    editingPosition = position;
                    adviceList.remove(position);
                    adviceAdapter.notifyDataSetChanged();
                    updateAdviceCount();
                    Intent intent = new Intent(ConsultationAdviceActivity.this, CreateConsulationAdviceActivity.class);
                    intent.putExtra("adviceBean", adviceBean);
                    startActivityForResult(intent, 3000);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = menuBridge -> {
        // getPosition is the index of the tapped menu item; index 0 is the only item added by
        // swipeMenuCreator, the delete item.
        int adapterPosition = menuBridge.getAdapterPosition(), direction = menuBridge.getPosition();
        menuBridge.closeMenu();
        if (direction == 0) {
            adviceList.remove(adapterPosition);
            // notifyItemRemoved lets the item animator show the removal instead of redrawing the
            // whole list.
            adviceAdapter.notifyItemRemoved(adapterPosition);
            updateAdviceCount();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_advice);

        initViews();
        // Runs after initViews because it needs adviceAdapter and the count views to exist.
        loadIntentAdvices();
    }

    private void loadIntentAdvices() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is cast without a check; a null or empty list leaves the screen in its
            // empty state.
            List<AdviceBean> doctorAdvices = (List<AdviceBean>) intent.getSerializableExtra("doctorAdvices");
            if (doctorAdvices != null && doctorAdvices.size() > 0) {
                adviceList.addAll(doctorAdvices);
                adviceAdapter.notifyDataSetChanged();
                updateAdviceCount();
            }
        }
    }

    protected void initViews() {
        // The base class sets up headBar, backIcon, rightIcon and titleText, which are styled
        // below.
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.add_press);
        rightIcon.setColorFilter(getResources().getColor(R.color.common_font_dark_gray));
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.btn_add_advice));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        // 设置监听
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        btnAddAdvice = (Button) this.findViewById(R.id.btn_add_advice);
        llNoContext = (LinearLayout) this.findViewById(R.id.ll_no_context);
        btnAddAdvice.setOnClickListener(this);

        llConfirmAdvice = (LinearLayout) this.findViewById(R.id.ll_confirm_advice);
        tvAdviceSize = (TextView) this.findViewById(R.id.tv_advice_size);
        tvAdviceSizeConfirm = (TextView) this.findViewById(R.id.tv_advice_size_confirm);
        tvAdviceSizeConfirm.setOnClickListener(this);

        recyclerView = (SwipeRecycleView) this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//使用线性布局管理器RecyclerView的布局管理器
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration());

        // The empty view is shown by SwipeRecycleView while the list has no items.
        recyclerView.setEmptyView(llNoContext);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        // Set up only once, so the adapter keeps pointing at adviceList.
        if (adviceAdapter == null) {
            //创建适配器，将数据传递给适配器
            adviceAdapter = new AdviceListAdapter(adviceList, this);
            adviceAdapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(adviceAdapter);  //将适配器设置给RecyclerView
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3000 == requestCode) {
            // An edit that did not come back as 4000 with data reinserts the removed item.
            // Math.min caps the index at the current size. For example, editing item 3 of 4 leaves
            // 3 items, and the item returns at index 3, where it was. A new item from the add
            // button has no editingAdvice, so nothing is reinserted.
            if (editingAdvice != null && (4000 != resultCode || data == null)) {
                adviceList.add(Math.min(editingPosition, adviceList.size()), editingAdvice);
                adviceAdapter.notifyDataSetChanged();
                updateAdviceCount();
            }
            // Cleared on every 3000 result so a later add is not taken for an edit.
            editingAdvice = null;
        }
        // Null data, as when the editor is left without a result, adds no new advice.
        if (data == null) {
            Logger.logInfo(ConsultationAdviceActivity.class, "data == null");
        } else {
            // The returned bean is always appended, so an edited item moves to the end of the
            // list.
            if (3000 == requestCode &&
                    4000 == resultCode) { // 返回数据
                AdviceBean adviceBean = (AdviceBean) data.getSerializableExtra("adviceBean");
                adviceList.add(adviceBean);
                adviceAdapter.notifyDataSetChanged();
                updateAdviceCount();
            }
        }
    }

    /**
     * Hiding the bar at zero keeps the confirm button unreachable while there is nothing to
     * confirm.
     */
    private void updateAdviceCount() {
        if (adviceList.size() > 0) {
            llConfirmAdvice.setVisibility(View.VISIBLE);
            tvAdviceSize.setText("建议医嘱：" + adviceList.size());
        } else {
            llConfirmAdvice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Passing null makes the presenter return an empty list, so leaving without confirming
        // drops all items.
        presenter.finishWithAdvices((List<AdviceBean>) null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                presenter.finishWithAdvices((List<AdviceBean>) null);
                break;
            case R.id.btn_add_advice:
            // The add button and the head-bar plus icon do the same thing: open the editor with no
            // "adviceBean" extra.
            case R.id.iv_basehead_right:
                Intent intent = new Intent(ConsultationAdviceActivity.this, CreateConsulationAdviceActivity.class);
                startActivityForResult(intent, 3000);
                break;
            case R.id.tv_advice_size_confirm:
                // Sends the current list, including seeded, edited and newly added items.
                presenter.finishWithAdvices(adviceList);
                break;
            default:
                break;
        }
    }

}
