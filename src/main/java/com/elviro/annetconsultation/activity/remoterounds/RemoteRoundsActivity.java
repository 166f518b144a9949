/*
 * Shows the remote rounds list for the patient held in FocusPatientCache, opens the screen for
 * adding a round, and deletes a round after confirmation. initViews must run after setContentView
 * because it looks up views and builds the adapter over the shared rounds list. Every onResume
 * clears the list layout and requests the rounds from the server again. A successful reply
 * replaces the contents of rounds, hands them to the adapter and re-adds the adapter's views into
 * the LinearLayout. confirmDelete offers deletion only for rounds created by the logged-in user,
 * and a successful delete reloads the whole list.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.adapter.RemoteRoundAdapter;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.BigImageNavigator;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.ReboundScrollView;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RemoteRoundsView, which adds no methods, and uses Object as the presenter type, so
 * all list loading and deleting is done by the activity itself.
 */
public class RemoteRoundsActivity extends MVPBaseActivity<RemoteRoundsView, Object> implements View.OnClickListener, RemoteRoundsView {


    private ReboundScrollView scrollView;
    private LinearLayout roundsListLayout;
    private RemoteRoundAdapter adapter;
    /**
     * The same list object is given to the adapter and later to setItems; it is cleared and
     * refilled in place, so the adapter never holds a stale copy.
     */
    private List<RemoteRoundBean> rounds = new ArrayList<>();
    private SwipeMenuRecyclerView recyclerView;  // 草稿列表


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_rounds);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means the list is fetched again on return from
        // AddRemoteRoundsActivity, so a newly added round appears.
        refreshRounds();
    }

    private void refreshRounds() {
        // Old rows are removed before the request, so they do not stay on screen while the new
        // list loads.
        roundsListLayout.removeAllViews();
        roundsListLayout.setClickable(false);
        loadRemoteRounds();
    }

    /**
     * Fills the header views inherited from the base activity with the focus patient's name, bed
     * and age, then wires the list views of activity_remote_rounds.
     */
    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);

        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.chat_input_add);
        rightIcon.setOnClickListener(this);
        rightText.setVisibility(View.GONE);
        emrSummaryLayout.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.remote_rounds));

        UiHelper.setTextViewValue(patientName, FocusPatientCache.getPatientName());
        String bedNo = FocusPatientCache.getBedNo();
        UiHelper.setBedNameText(patientBedId, bedNo);
        UiHelper.setTextViewValue(patientAge, FocusPatientCache.getAge());

        backIcon.setOnClickListener(this);

        recyclerView = findViewById(R.id.swipe_rounds_draft);
        recyclerView.setOnClickListener(this);
        roundsListLayout = findViewById(R.id.lv_rounds_draft);
        roundsListLayout.setOnClickListener(this);
        // setOnClickListener on the line above makes the layout clickable, so clickable is turned
        // off again right after it.
        roundsListLayout.removeAllViews();
        roundsListLayout.setClickable(false);
        // The adapter is built once over rounds; later loads only change the list's contents and
        // call setItems.
        if (adapter == null) {
            adapter = new RemoteRoundAdapter(this, rounds, R.layout.item_remote_round);

        }

        UiHelper.addAdapterViews(roundsListLayout, adapter);
        scrollView = findViewById(R.id.scrollview_round);
        scrollView.setReboundEnabled(false);
    }

    /**
     * 获取查房列表
     */
    private void loadRemoteRounds() {
        DialogUtil.showLoading(RemoteRoundsActivity.this, "正在获取查房记录");
        // The list is keyed by the focus patient's organisation code and serial number, appended
        // as two path segments.
        String url = "http://203.0.113.10:9876/v1/remoteRound/getRemoteRoundList/" + FocusPatientCache.getOrgCode()+"/"+FocusPatientCache.getFocusPatientSno();
        VolleyClient.getInstance().post(url, response -> {
            // The loading dialog is closed first, so it goes away whether or not the reply is
            // usable.
            DialogUtil.dismissLoading();
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());

            // The list is applied only when code is OK and message is success; any other reply
            // leaves the current rounds and rows as they are, with nothing shown to the user.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                String data = response.optString("data");
                // An empty data field keeps the previous list, but any non-empty string, such as
                // an empty JSON array, clears rounds even if no beans are parsed from it.
                if (!CommonUtil.isEmpty(data)) {

                    List<RemoteRoundBean> roundBeans = JsonBeanParser.parseBeanList(data, RemoteRoundBean.class);
                    rounds.clear();
                    if (roundBeans != null && roundBeans.size() > 0) {
                        // Rounds are stored in the order returned by CommonUtil.sortRemoteRounds,
                        // not in server order.
                        rounds.addAll(CommonUtil.sortRemoteRounds(roundBeans));
                    }
                    adapter.setItems(rounds);
                    // The rows are rebuilt from the adapter; the old views were already removed by
                    // refreshRounds or deleteRound before the request.
                    UiHelper.addAdapterViews(roundsListLayout, adapter);
                }


            }
        }, error -> {
            DialogUtil.dismissLoading();
            Logger.handleVolleyError(BigImageNavigator.class, error);
        });

    }


    @Override
    public void onClick(View v) {
        // Only the back and add icons are handled; clicks on the recycler view and the list
        // layout, which also register this listener, fall through to default.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                openAddRounds();
                break;
            default:
                break;
        }
    }


    /**
     * 打开添加远程查房界面
     */
    private void openAddRounds() {

        Intent intent = new Intent();
        intent.setClass(this, AddRemoteRoundsActivity.class);
        startActivity(intent);
    }


    /**
     * Deletion is offered only when the round's userId equals the logged-in user from
     * SessionCache; for anyone else only the delete_recover_remote_tip toast is shown. The
     * callback is passed on to deleteRound unchanged.
     */
    public void confirmDelete(RemoteRoundBean roundBean, ResultCallback callback) {
        if (roundBean.getUserId().equals(SessionCache.getUserId())) {
            // 显示对话框
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setLayoutId(R.layout.view_base_dialog);
            // Confirming starts the delete request and then closes the dialog; cancelling only
            // closes it.
            builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
                deleteRound(roundBean, callback);
                dialog.dismiss();
            }).setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
            builder.setContent(CommonUtil.getStringRes(R.string.delete_no_recover_remote));
            CustomDialog customDialog = builder.createMessageDialog();
            customDialog.show();
        } else {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.delete_recover_remote_tip));
        }

    }

    /**
     * Deletes by round id, and on success reloads the list from the server instead of removing the
     * single row locally.
     */
    private void deleteRound(RemoteRoundBean round, ResultCallback callback) {
        DialogUtil.showLoading(RemoteRoundsActivity.this, "正在获取查房记录");
        String url = "http://203.0.113.10:9876/v1/remoteRound/deleteRemoteRound/" + round.getId();
        VolleyClient.getInstance().post(url, response -> {
            DialogUtil.dismissLoading();
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());

            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                // Clearing rounds and the layout before the reload means an empty reload leaves an
                // empty list rather than still showing the deleted round.
                rounds.clear();
                roundsListLayout.removeAllViews();
                roundsListLayout.setClickable(false);
                loadRemoteRounds();
            } else {
                DialogUtil.dismissLoading();
            }

        }, error -> {
            DialogUtil.dismissLoading();
            Logger.handleVolleyError(BigImageNavigator.class, error);
        });

    }


}
