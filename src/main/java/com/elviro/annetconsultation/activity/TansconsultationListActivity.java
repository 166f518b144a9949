package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ConsultationAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.GroupDao;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.engine.event.ResultBox;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.xlistview.PullRefreshListView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists transfer consultations in two tabs, received (state 1) and applied for (state 0).
 * Pull-to-refresh reloads the current tab, and load-more is disabled.
 */
public class TansconsultationListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullRefreshListView.XListViewListener {

    private ImageView backButton;
    private PullRefreshListView consultationListView;
    private ConsultationAdapter consultationAdapter;
    private View layoutReceptionTab;
    private View layoutApplyTab;
    private List<Consultation> consultationList = new ArrayList<Consultation>();
    private TextView receptionTabText;
    private TextView applyTabText;
    private ImageView receptionUnreadDot;
    private ImageView applyUnreadDot;

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tansconsultation_list);
        initContentViews();
        showReceptionTab();
        registerEventBus();
    }

    /**
     * True for the reception tab and false for the apply tab. It is reused by refresh and restart
     * to reload the same tab.
     */
    private boolean isToConsultation = true;

    /**
     * Selects the reception tab and loads it. It is also called when that tab is tapped.
     */
    private void showReceptionTab() {
        UserBehaviorRecorder.recordOperation(70);
        isToConsultation = true;
        // Only the selected tab's label is visible.
        applyTabText.setVisibility(View.INVISIBLE);
        receptionTabText.setVisibility(View.VISIBLE);
        loadConsultations(isToConsultation);
    }

    private void showApplyTab() {
        UserBehaviorRecorder.recordOperation(71);
        isToConsultation = false;
        applyTabText.setVisibility(View.VISIBLE);
        receptionTabText.setVisibility(View.INVISIBLE);
        loadConsultations(isToConsultation);
    }

    /**
     * 初始化视图、定义点击事件
     */
    private void initContentViews() {
        backButton = (ImageView) findViewById(R.id.iv_basehead_back);
        backButton.setOnClickListener(this);
        layoutReceptionTab = findViewById(R.id.ll_reception_transfer);
        layoutApplyTab = findViewById(R.id.ll_apply_transfer);
        receptionTabText = (TextView) findViewById(R.id.tv_reception_transfer);
        applyTabText = (TextView) findViewById(R.id.tv_apply_transfer);
        layoutReceptionTab.setOnClickListener(this);
        layoutApplyTab.setOnClickListener(this);
        consultationListView = (PullRefreshListView) findViewById(R.id.lv_consultation_list);
        if (consultationAdapter == null) {
            consultationAdapter = new ConsultationAdapter(this, consultationList, R.layout.item_consultation_list, false);
            consultationListView.setAdapter(consultationAdapter);
        }
        consultationListView.setOnItemClickListener(this);
        consultationListView.setOnItemLongClickListener(this);
        consultationListView.setPullLoadEnable(false);
        consultationListView.setXListViewListener(this);
        receptionUnreadDot = (ImageView) findViewById(R.id.iv_news_receive_no_read);
        applyUnreadDot = (ImageView) findViewById(R.id.iv_news_apply_no_read);
    }

    /**
     * Fetches the first page of up to 50 referrals for the signed-in user. With load-more off,
     * entries past 50 are not reachable.
     */
    private void loadConsultations(boolean isConsultation) {
        int state = 0;

        if (isConsultation) {
            state = 1;
        } else {
            state = 0;
        }
        String accountId = SessionCache.getUserId();
        ReferralManager.getInstance().getReferrals(0, accountId, 1, 50, state,"", new ResultCallback() {

            @Override
            public void onResult(Object data) {
                // The list is cleared on both result and error, so a failed load shows an empty
                // list instead of the previous entries.
                consultationListView.stopRefresh();
                consultationList.clear();
                @SuppressWarnings("unchecked")
                List<Consultation> consultations = (List<Consultation>) data;
                if (consultations != null && consultations.size() > 0) {
                    consultationList.addAll(consultations);
                }
                // Counts are filled before notifying so the rows draw with their unread numbers.
                fillNewMessageCounts(consultationList);
                consultationAdapter.notifyDataSetChanged();
                consultationListView.setAdapter(consultationAdapter);
            }

            @Override
            public void onMessage(String message) {
                consultationListView.stopRefresh();
                consultationList.clear();
                consultationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets each consultation's unread count from the local message store, keyed by session id.
     * Entries without a session id keep their current count, and a null or empty list does
     * nothing.
     */
    protected void fillNewMessageCounts(List<Consultation> mConsultationList) {
        if (mConsultationList == null || mConsultationList.size() < 1) {
            return;
        }
        MessageDao consultationDao = DaoManager.getInstance().getConsultationDao();
        for (int i = 0; i < mConsultationList.size(); i++) {
            String sessionId = mConsultationList.get(i).getSessionId();
            if (CommonUtil.isEmpty(sessionId)) {
                continue;
            }
            int counts = consultationDao.getNewCount(sessionId);
            mConsultationList.get(i).setConsultationNewNums(counts);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Consultation consultation = consultationList.get(position - consultationListView.getHeaderViewsCount());
        UserBehaviorRecorder.recordOperation(73, consultation.toString());
        // This loading dialog is dismissed in the result callback of enterConsultation.
        DialogUtil.showLoading(this, CommonUtil.getStringRes(R.string.on_into_consultation));
        enterConsultation(consultation.getTransConsultationId());
    }

    @Override
    protected void onRestart() {
        // Reloads the current tab when the activity returns from being stopped.
        loadConsultations(isToConsultation);
        super.onRestart();
    }

    /**
     * 页面显示：刷新会诊列表的新消息数及未读标记
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (consultationAdapter != null) {
            fillNewMessageCounts(consultationList);
            consultationAdapter.notifyDataSetChanged();
        }
        refreshUnreadDots();
    }

    /**
     * Sums new messages over the "$transconsultation$" groups with flag 1 for reception and 0 for
     * apply. A dot shows only when its sum is above zero, and nothing changes if either DAO is
     * unavailable.
     */
    private void refreshUnreadDots() {
        MessageDao messageDao = DaoManager.getInstance().getConsultationDao();
        GroupDao groupDao = DaoManager.getInstance().getGroupDao();
        if (messageDao == null || groupDao == null) {
            return;
        }
        List<String> groupIdsForReception = groupDao.findGroupIds("$transconsultation$", 1);
        List<String> groupIdsForRequest = groupDao.findGroupIds("$transconsultation$", 0);

        int receptionCount = messageDao.getConsultNewCount(groupIdsForReception);
        int requestCount = messageDao.getConsultNewCount(groupIdsForRequest);
        receptionUnreadDot.setVisibility(receptionCount > 0 ? View.VISIBLE : View.GONE);
        applyUnreadDot.setVisibility(requestCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        loadConsultations(isToConsultation);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.ll_reception_transfer:
                showReceptionTab();
                break;
            case R.id.ll_apply_transfer:
                showApplyTab();
                break;
        }
    }

    /**
     * Deletes the referral on the server and drops it from the list; the caller then refreshes the list.
     */
    private void onDeleteDone(int position) {
        ReferralManager.getInstance().deleteReferral(consultationList.remove(position).getTransConsultationId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onMessage(String message) {
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 删除会诊，弹框
     *
     * @param position
     */
    private void confirmDeleteConsultation(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeleteDone(position);
                dialog.dismiss();
                consultationAdapter.notifyDataSetChanged();
                consultationAdapter.setItems(consultationList);
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.delete_no_recover));
        builder.createMessageDialog().show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        confirmDeleteConsultation(position - consultationListView.getHeaderViewsCount());
        return true;
    }

    /**
     * 进入会诊：请求转诊信息，返回后跳转到聊天界面或弹框提示
     *
     * @param consultationId
     */
    private void enterConsultation(String consultationId) {
        ReferralManager.getInstance().getReferralInfo(consultationId, new ResultCallback() {

            @Override
            public void onResult(Object data) {
                DialogUtil.dismissLoading();
                Consultation mConsultation = (Consultation) data;
                // false means the consultation can be entered. It then opens the chat with session
                // type 2 and consultation type 1; otherwise the server's invalid prompt is shown.
                if (!mConsultation.getEffective()) {
                    mConsultation.setCONSULTATION_TYPE(1);
                    Intent intent = new Intent(TansconsultationListActivity.this, ChatActivity.class);
                    intent.putExtra("sessionType", 2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("consultation", mConsultation);
                    bundle.putString("sessionId", mConsultation.getSessionId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showInvalidPrompt(mConsultation);
                }
            }

            @Override
            public void onMessage(String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }
        });
    }

    /**
     * 弹框提示不能进入会诊
     *
     * @param mConsultation
     */
    private void showInvalidPrompt(Consultation mConsultation) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("提示");
        builder.setContent(mConsultation.getInvalidPrompt());
        builder.createMessageDialog().show();
    }

    private void registerEventBus() {
        // Registered in onCreate and unregistered in onDestroy, so events also arrive while the
        // activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any non-null ResultBox refreshes unread counts on the main thread; its content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultBox resultBox) {
        if (resultBox == null) {
            return;
        }
        if (consultationAdapter != null) {
            fillNewMessageCounts(consultationList);
            consultationAdapter.notifyDataSetChanged();
        }
    }
}
