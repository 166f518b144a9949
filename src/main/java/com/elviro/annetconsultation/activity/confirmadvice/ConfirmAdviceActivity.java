/*
 * Reviews a list of proposed orders passed in as an intent extra. The list is held in memory and
 * rendered by `AdviceAdapter`. The adapter reports delete taps to `confirmRemove`, which removes
 * an entry only after a confirmation dialog. Add opens `AdviceActivity` with just the hospital and
 * closes this screen, so pending edits are not carried over. Submit serialises the whole list with
 * Gson and saves it through `CdrApi` for the focus patient under the current user name. Success
 * sets RESULT_OK and closes; failure keeps the screen open.
 */
package com.elviro.annetconsultation.activity.confirmadvice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.advice.AdviceActivity;
import com.elviro.annetconsultation.adapter.AdviceAdapter;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认医嘱：列出待下达的建议医嘱，可删除、可继续添加，提交后经 CdrApi 存入医院系统
 */
public class ConfirmAdviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The single list the adapter renders. Any change must be followed by `notifyDataSetChanged`
     * and `refreshEmpty`.
     */
    private final List<AdviceModelBean> advices = new ArrayList<>();
    private AdviceAdapter adapter;
    private NewHospitalBean hospitalBean;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_advice);
        initViews();
        titleText.setText(CommonUtil.getStringRes(R.string.confirm_advice));
        backIcon.setOnClickListener(this);

        Intent intent = getIntent();
        hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospitalBean");
        List<AdviceModelBean> list = (List<AdviceModelBean>) intent.getSerializableExtra("adviceModelBeanList");
        // A missing extra leaves the list empty, so `refreshEmpty` shows the empty view.
        if (list != null) {
            advices.addAll(list);
        }
        View addView = findViewById(R.id.tv_confirm_advice_add);
        // The add entry is hidden unless the caller passes `showAddAdvice` as true.
        addView.setVisibility(intent.getBooleanExtra("showAddAdvice", false) ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(this);
        findViewById(R.id.btn_confirm_advice_submit).setOnClickListener(this);
        emptyView = findViewById(R.id.ll_confirm_advice_empty);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_confirm_advice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdviceAdapter(this, advices);
        adapter.setListener(this::confirmRemove);
        recyclerView.setAdapter(adapter);
        refreshEmpty();
    }

    private void refreshEmpty() {
        emptyView.setVisibility(advices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Positions outside the list are ignored. The removal happens only on the positive button,
     * using the position captured when the dialog opened.
     */
    private void confirmRemove(int position) {
        if (position < 0 || position >= advices.size()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("删除医嘱：" + advices.get(position).getDrugName() + "？")
                .setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
                    advices.remove(position);
                    // `refreshEmpty` runs after every removal, so deleting the last order shows
                    // the empty view.
                    adapter.notifyDataSetChanged();
                    refreshEmpty();
                })
                .setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_confirm_advice_add:
                Intent intent = new Intent(this, AdviceActivity.class);
                intent.putExtra("hospitalBean", hospitalBean);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_confirm_advice_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // An empty list only toasts and sends nothing. A missing hospital or focus patient just
        // logs and returns, before any loading dialog appears.
        if (advices.isEmpty()) {
            ToastUtil.show("没有要提交的医嘱");
            return;
        }
        if (hospitalBean == null || hospitalBean.getFocusPatient() == null) {
            Logger.logInfo(ConfirmAdviceActivity.class, "submit ---- focusPatient == null");
            return;
        }
        // The loading dialog shown here is dismissed in both callbacks below.
        DialogUtil.showLoading(this);
        String patientNo = hospitalBean.getFocusPatient().getPatientNo();
        // Sends the whole list as one JSON array; two orders become an array of two objects.
        new CdrApi().saveOrders(new Gson().toJson(advices), patientNo, SessionCache.getUserName(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoading();
                ToastUtil.show("医嘱已提交");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissLoading();
                Logger.logInfo(ConfirmAdviceActivity.class, message);
                ToastUtil.show("医嘱提交失败");
            }
        });
    }
}
