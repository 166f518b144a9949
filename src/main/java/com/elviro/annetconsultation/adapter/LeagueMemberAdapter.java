/*
 * Binds alliance member rows: avatar, name, job title with role, department and organisation. Each
 * row has two buttons. The detail button opens UserDetailActivity with the member. The
 * consultation button first creates a medical record through MedicalRecordRepository while a
 * loading dialog shows. On success it opens MedicalRecordActivity with that record and the member;
 * on failure it toasts the message. The adapter's context must be a BaseActivity_, because the
 * loading dialog casts it.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 联盟成员列表适配器
 */
public class LeagueMemberAdapter extends LayoutListAdapter<LeagueMemberBean> {

    public LeagueMemberAdapter(Context context, List<LeagueMemberBean> data, int itemResId) {
        super(context, data, itemResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, LeagueMemberBean dataBean) {
        CircleImageView circleImageView = (CircleImageView) holder.findView(R.id.civ_league_member);
        UiHelper.loadImageWithPlaceholder(dataBean.getLogoUrl(), circleImageView, R.drawable.annet_chat_male);

        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_league_member_name), dataBean.getName());
        // Job title and role are joined by a space, and a null part shows as "null".
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_league_member_profession), dataBean.getJobTitle() + " " + dataBean.getRole());
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_league_member_dept_name), dataBean.getDepartName());
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_league_member_org_name), dataBean.getOrgName());
        // New listeners replace the previous ones on every bind and capture this bean, so a
        // recycled row acts on the member it currently shows.
        holder.findView(R.id.tv_league_member_detail).setOnClickListener(view -> {
            openDetail(dataBean);
        });
        holder.findView(R.id.tv_league_member_consultation).setOnClickListener(view -> {
            startConsultation(dataBean);
        });
    }

    /**
     * 跳转到相应的会诊流程页面
     */
    private void startConsultation(LeagueMemberBean member) {
        // A member without a userId is only logged; no dialog, request or navigation follows.
        if (CommonUtil.isEmpty(member.getUserId())) {
            Logger.logInfo("无userId，无法发起会诊");
            return;
        }

        // The record carries the logged-in user's id from SessionCache and state "0", not the
        // member's id. The member travels separately in the bundle.
        MedicalRecordBean record = new MedicalRecordBean();
        record.setUserId(SessionCache.getUserId());
        record.setState("0");

        // The cast requires the adapter's context to be a BaseActivity_; any other context throws
        // ClassCastException here.
        DialogUtil.showLoading((BaseActivity_) context);
        MedicalRecordRepository.getInstance().createConsultation(record, new ResultCallback() {
            @Override
            public void onResult(Object response) {
                DialogUtil.dismissLoading();
                // Only the server's medicalId is copied into the local record, which also gets
                // RECORD_MODE 1 before it is sent on.
                MedicalRecordBean recordBean = (MedicalRecordBean) response;
                record.setMedicalId(recordBean.getMedicalId());
                record.setRECORD_MODE(1);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Both beans go in as Serializable under fixed keys, and a reader must use the
                // same keys.
                bundle.putSerializable("medicalRecordBean", record);
                bundle.putSerializable("leagueMemberBean", member);
                intent.putExtras(bundle);
                intent.setClass(context, MedicalRecordActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onMessage(String message) {
                // Each callback dismisses the loading dialog first, so it closes on both success
                // and failure.
                DialogUtil.dismissLoading();
                Logger.logInfo(message);
                ToastUtil.showToast(message);
            }
        });


    }

    /**
     * 跳转到详情页面
     */
    private void openDetail(LeagueMemberBean dataBean) {
        // Passes the member under "user" with the literal type tag "LeagueMemberBean" under
        // "userBeanType".
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("user", dataBean);
        intent.putExtra("userBeanType", "LeagueMemberBean");
        context.startActivity(intent);
    }
}
