/*
 * Renders academic discussion posts as list rows, each showing the creator, a patient summary, a
 * clap count and a nested list of comments. Row taps drive four flows: toggling a like through
 * AcademicManager, opening the patient either as a medical record or as a consultation depending
 * on the post type, opening a comment box, and closing that box. The comment box is a single panel
 * owned by the hosting screen and shared by every row. Opening it from a row rebinds its send
 * button to that row, so the row opened last receives the next sent comment. Server replies arrive
 * through ResultCallback; the adapter then updates the bound bean or comment list and refreshes
 * the views.
 */
package com.elviro.annetconsultation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AcademicAdapter extends LayoutListAdapter<AcademicBean> {

    /**
     * Hosting screen, used to start activities and to reach the input method service.
     * openMedicalRecord casts it to BaseActivity_ for the loading dialog, so it must be one
     * whenever a medical record can be opened.
     */
    private Activity activity;
    /**
     * Comment input panel outside the list, shared by all rows. It must contain
     * R.id.et_academic_comment and R.id.tv_send_academic_comment, which are looked up again on
     * each use.
     */
    private LinearLayout commentLayout;

    public AcademicAdapter(Activity context, List<AcademicBean> items, int layoutResId,
                           LinearLayout commentLayout) {
        super(context, items, layoutResId);
        this.activity = context;
        this.commentLayout = commentLayout;
    }

    /**
     * Called for each displayed row. It sets text, visibility and click listeners from the given
     * bean, so a recycled row shows the current post and its taps act on the current post.
     */
    @Override
    public void bindViewHolder(final CommonViewHolder viewHolder, final AcademicBean academic) {
        LinearLayout llAcademicCommentRoot = (LinearLayout) viewHolder.findView(R.id.ll_academic_comment_root);
        //用户头像
        CircleImageView cvUserLogo = (CircleImageView) viewHolder.findView(R.id.civ_academic_user_logo);
        UiHelper.loadImageWithPlaceholder(academic.getCreatorLogoUrl(), cvUserLogo, R.drawable.annet_chat_male);
        //用户名
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_academic_user_name), academic.getCreatorName());
        //留言
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_leave_message), academic.getContent());
        // Message and first-course text are hidden when empty, so the row collapses instead of
        // leaving a blank line.
        viewHolder.findView(R.id.tv_leave_message).setVisibility(CommonUtil.isEmpty(academic.getContent()) ? View.GONE : View.VISIBLE);
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_record_first_course), academic.getPatientInfo());
        viewHolder.findView(R.id.tv_record_first_course).setVisibility(CommonUtil.isEmpty(academic.getPatientInfo()) ? View.GONE : View.VISIBLE);
        //患者姓名
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_record_name), academic.getPatientName());
        //床位号
        UiHelper.setBedNameText((TextView) viewHolder.findView(R.id.tv_record_bed_num), academic.getBedNo());
        //年龄
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_record_age), academic.getAge());
        //性别
        ImageView ivGender = (ImageView) viewHolder.findView(R.id.iv_record_gender);
        // Gender code "1" shows the male icon and "2" the female icon; any other value, null
        // included, hides the icon.
        if ("1".equals(academic.getGender())) {
            ivGender.setVisibility(View.VISIBLE);
            ivGender.setImageResource(R.drawable.annet_list_male);
        } else if ("2".equals(academic.getGender())) {
            ivGender.setVisibility(View.VISIBLE);
            ivGender.setImageResource(R.drawable.annet_list_female);
        } else {
            ivGender.setVisibility(View.GONE);
        }
        //科室
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_record_dept), academic.getDeptName());
        //住院号
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_record_in_hospital_no), academic.getPatientStartTime());

        //点赞状态
        ImageView ivAcademicLikes = (ImageView) viewHolder.findView(R.id.iv_likes);
        TextView tvAcademicLikes = (TextView) viewHolder.findView(R.id.tv_likes);
        // isLike "0" shows the grey clap icon; any other value, null included, shows the blue one.
        ivAcademicLikes.setImageResource("0".equals(academic.getIsLike()) ? R.drawable.btn_appreciation_grey : R.drawable.btn_appreciation_blue);
        // The like count is a string rounded to an int before comparing. For example, "3" shows
        // "3" in blue, while "0" or an unparsable value shows the clap label in black.
        UiHelper.setTextColorRes(tvAcademicLikes, CommonUtil.toRoundedInt(academic.getLikes()) > 0 ? R.color.common_font_blue : R.color.common_font_black);
        UiHelper.setTextViewValue(tvAcademicLikes, CommonUtil.toRoundedInt(academic.getLikes()) > 0 ? academic.getLikes() : "鼓掌");

        //评论列表
        final List<AcademicCommentBean> academicComments = academic.getAcademicComments();
        NestListView nlvAcademicComment = (NestListView) viewHolder.findView(R.id.nlv_academic_comment);
        // A fresh nested adapter is built on every bind, so the nested list always matches the
        // bean being bound.
        final AcademicCommentAdapter adapter = new AcademicCommentAdapter(activity, academicComments, R.layout.item_academic_comment,
                commentLayout);
        nlvAcademicComment.setAdapter(adapter);

        //弹出评论框
        viewHolder.findView(R.id.ll_academic_comment).setOnClickListener(v -> showCommentBox(academic, academicComments, adapter));

        //点赞
        viewHolder.findView(R.id.ll_academic_likes).setOnClickListener(v -> toggleLike(academic));

        //打开患者信息
        viewHolder.findView(R.id.ll_academic_record).setOnClickListener(v -> openRecord(academic));

        // A tap on the row's comment area hides the keyboard and the shared comment box, whichever
        // row opened it.
        llAcademicCommentRoot.setOnClickListener(v -> {
            EditText etComment = commentLayout.findViewById(R.id.et_academic_comment);
            hideKeyboard(etComment);
            commentLayout.setVisibility(View.GONE);
        });
    }

    /**
     * The server decides the new like state. On reply, isLike and likes are copied from the
     * returned LikesBean into the bean and the whole list is redrawn, so the icon and count change
     * only after a reply. A failure is only logged and leaves the row as it was. A null bean does
     * nothing.
     */
    private void toggleLike(AcademicBean academic) {
        if (academic != null) {
            AcademicManager.getInstance().likeAcademic(academic.getId(), SessionCache.getUserId(), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // The cast requires the callback to deliver a LikesBean; any other type throws
                    // ClassCastException.
                    LikesBean likesBean = (LikesBean) data;
                    academic.setIsLike(likesBean.getIsLike());
                    academic.setLikes(likesBean.getLikes());
                    notifyDataSetChanged();
                }

                @Override
                public void onMessage(String msg) {
                    Logger.logInfo(msg);
                }
            });
        }
    }

    /**
     * Post type "2" opens the patient's medical record; any other value, null included, starts a
     * consultation view.
     */
    private void openRecord(AcademicBean academic) {
        if ("2".equals(academic.getType())) {
            openMedicalRecord(academic);
        } else {
            startConsultation(academic);
        }
    }

    /**
     * Looks up the patient's organisation configuration by org code, then builds a Consultation.
     * It combines the org's CDS address, CDS version and VPN settings with the post's patient
     * fields and token. The post's token is used both as the consultation id and as the token.
     * Failures are only logged.
     */
    private void startConsultation(AcademicBean academic) {
        HospitalRepository.getInstance().loadDataAccount(academic.getPatientOrgCode(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                NewHospitalBean newHospitalBean = (NewHospitalBean) data;
                NewHospitalBean.OrganizationConfigBean org = newHospitalBean.getOrganizationConfig();

                // String concatenation converts the CDS version and port for the string setters
                // below.
                String patientCdsVersion = org.getCdsVersion() + "";
                String patientOrgCode = academic.getPatientOrgCode();
                String patientOrgIp = org.getCdsIp();
                String patientOrgPort = org.getCdsPort() + "";
                String patientToken = academic.getToken();

                String vpnIp = org.getVpnIp();
                String vpnPassword = org.getVpnPassword();
                String vpnPort = org.getVpnPort();
                String vpnUser = org.getVpnUsername();
                boolean isVpn = org.getIsVpn();
                // 设置会诊属性
                String patientId = academic.getPatientSno();
                String patientName = academic.getPatientName();
                String age = academic.getAge();
                String bedNo = academic.getBedNo();
                Consultation consultation = new Consultation();
                consultation.setConsultationId(patientToken);
                consultation.setPatientSnoType("2");
                consultation.setPatientSno(patientId);
                consultation.setPatientName(patientName);
                consultation.setPatientAge(age);
                consultation.setPatientBedNo(bedNo);

                // The VPN flag is stored as the string "1" or "0".
                consultation.setIsVpn(isVpn == true ? "1" : "0");
                consultation.setVpnIp(vpnIp);
                consultation.setVpnPassword(vpnPassword);
                consultation.setVpnPort(vpnPort);
                consultation.setVpnUser(vpnUser);

                consultation.setCdsVersion(patientCdsVersion);
                consultation.setSessionId("");
                consultation.setOrgCode(patientOrgCode);
                consultation.setOrgIP(patientOrgIp);
                consultation.setOrgPort(patientOrgPort);
                consultation.setToken(patientToken);
                consultation.setInSameScreen(3);
                Intent intent = new Intent(activity, ConsultationMedicalMainActivity.class);
                intent.putExtra("consultationMode", 1);
                intent.putExtra("consultation", consultation);
                intent.putExtra("isAcademic", true);
                // The activity is started only when the org code passes AllowList.isAllowed.
                // Otherwise a send_record_error toast is shown and the built consultation is
                // dropped.
                if (AllowList.isAllowed(patientOrgCode)) {
                    activity.startActivity(intent);
                } else {
                    ToastUtil.show(activity.getResources().getString(R.string.send_record_error));
                }

            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo(msg);
            }
        });
    }

    /**
     * Shows a loading dialog and fetches the record by patient number. When the result is a
     * MedicalRecordBean, it sets record mode 3 and opens MedicalRecordActivity with the bean
     * serialized into the extras. On a failure message the dialog is dismissed and the message is
     * toasted.
     */
    private void openMedicalRecord(AcademicBean academic) {
        DialogUtil.showLoading((BaseActivity_) activity);
        MedicalRecordRepository.getInstance().loadMedicalInfo(academic.getPatientNo(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data instanceof MedicalRecordBean) {
                    DialogUtil.dismissLoading();
                    MedicalRecordBean response = (MedicalRecordBean) data;
                    response.setRECORD_MODE(3);
                    Intent intent = new Intent(activity, MedicalRecordActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("medicalRecordBean", response);
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo(msg);
                DialogUtil.dismissLoading();
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * 弹出评论框输入评论
     */
    private void showCommentBox(final AcademicBean academic, final List<AcademicCommentBean> academicComments, final AcademicCommentAdapter adapter) {
        Logger.logInfo(academic.getCreatorLogoUrl());
        //显示评论框
        if (commentLayout.getVisibility() != View.VISIBLE && View.GONE == commentLayout.getVisibility()) {
            commentLayout.setVisibility(View.VISIBLE);
        }
        Logger.logInfo(commentLayout.getVisibility() == View.VISIBLE ? "显示" : "隐藏");
        EditText etComment = commentLayout.findViewById(R.id.et_academic_comment);
        showKeyboard(etComment);

        //发送评论
        TextView tvSendAcademicComment = commentLayout.findViewById(R.id.tv_send_academic_comment);
        // The send listener is replaced on every open, so sending always targets the post whose
        // comment button was tapped last.
        tvSendAcademicComment.setOnClickListener(view -> sendComment(academic, academicComments, adapter));
    }

    /**
     * 发送评论
     */
    private void sendComment(final AcademicBean academic, final List<AcademicCommentBean> academicComments, final AcademicCommentAdapter adapter) {
        final EditText etComment = commentLayout.findViewById(R.id.et_academic_comment);
        // A panel without the input view gets the same empty-comment toast as blank text.
        if (etComment == null) {
            ToastUtil.show("评论不能为空");
            return;
        }
        String commentContent = etComment.getText().toString();

        if (CommonUtil.isEmpty(commentContent)) {
            ToastUtil.show("评论不能为空");
            return;
        }
        final AcademicCommentBean comment = new AcademicCommentBean();
        comment.setAcademicId(academic.getId());
        comment.setName(SessionCache.getUserName());
        comment.setUserId(SessionCache.getUserId());
        comment.setContent(commentContent);

        AcademicManager.getInstance().createAcademicComment(comment, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // The locally built comment is appended; the reply data is not read. setItems then
                // refreshes the nested list from the same list instance.
                academicComments.add(comment);
                adapter.setItems(academicComments);
                UiHelper.setEditTextValue(etComment, (Object) "");
                commentLayout.setVisibility(View.GONE);
                hideKeyboard(etComment);
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo(msg);
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Hides the soft keyboard using the input's window token, then drops its focus. If the input
     * method service is unavailable, only the hiding is skipped.
     */
    private void hideKeyboard(final EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
    }

    /**
     * The keyboard is requested only when the field actually takes focus. SHOW_IMPLICIT marks the
     * request as not explicitly made by the user.
     */
    private void showKeyboard(EditText editText) {
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
